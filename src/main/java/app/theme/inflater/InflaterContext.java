package app.theme.inflater;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.theme.inflater.apply.AttributeApplier;

/**
 * A wrapper to inflate layouts with
 */
public class InflaterContext extends ContextWrapper {
    private LayoutInflater processor;
    private final ViewProcessor builder;
    private final AttributeApplier[] appliers;

    /**
     * Instantiate
     * @param builder the builder
     */
    InflaterContext(Builder builder) {
        super(builder.context);
        // Processor and appliers are read when the context is built; setters called on the builder
        // afterwards do not reach this instance.
        this.builder = builder.processor;
        this.appliers = builder.appliers;
    }

    /**
     * Get an instance of this class's builder
     * @param context the context
     * @return the builder instance
     */
    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // The themed inflater is built on the first request for the layout inflater service
            // and then reused, so every caller of this context shares one inflater with the same
            // processor and appliers.
            if (processor == null) {
                processor = new ThemedInflater(this)
                        .setProcessor(builder)
                        .setAppliers(appliers);
            }

            return processor;
        }

        // Every other service name goes to the wrapped context unchanged.
        return super.getSystemService(name);
    }

    /**
     * A builder class for the inflater context
     */
    public static class Builder {
        final Context context;
        AttributeApplier[] appliers;
        /**
         * Appliers and processor may both stay null; the inflater then skips that step.
         */
        ViewProcessor processor;

        /**
         * Instantiate
         * @param context the context
         */
        Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Build the inflater context
         * @return the inflater context
         */
        public InflaterContext build() {
            return new InflaterContext(this);
        }

        /**
         * Set inflater appliers
         * @param appliers the appliers
         * @return this instance
         */
        public Builder setAppliers(AttributeApplier... appliers) {
            this.appliers = appliers;
            return this;
        }

        /**
         * Set the processor
         * @param processor the processor
         * @return this instance
         */
        public Builder setProcessor(ViewProcessor processor) {
            this.processor = processor;
            return this;
        }
    }
}
