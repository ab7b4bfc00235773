package app.theme.inflater;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.theme.ActivityHolder;
import app.theme.inflater.tint.ViewTinter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Processes views with tint applicators
 */
public class ViewProcessor {
    /**
     * With a HashSet, tinters run in no fixed order, and the same instance passed twice is kept
     * once.
     */
    private final Set<ViewTinter> tinters = new HashSet<>();
    private final ActivityHolder settings;

    /**
     * Instantiate
     * @param settings the activity settings
     * @param tinters the tinters to process with
     */
    public ViewProcessor(ActivityHolder settings, ViewTinter... tinters) {
        Collections.addAll(this.tinters, tinters);
        this.settings = settings;
    }

    /**
     * Process a view
     * @param view the view to process
     * @param attributeSet the attributes
     * @return the processed view
     */
    @NonNull
    protected View processView(@NonNull View view, @NonNull AttributeSet attributeSet) {
        // Every matching tinter is applied, so one view can be tinted several times. For example,
        // a CompoundButton also matches a TextView tinter.
        for (ViewTinter tinter : tinters) {
            try {
                if (tinter.matches(view)) {
                    //noinspection unchecked
                    tinter.applyTint(
                            view,
                            attributeSet,
                            settings
                    );
                }
            } catch (Exception e) {
                // A failing tinter is logged and skipped; the remaining tinters still run.
                ActivityHolder.logError("RadiantViewFactory", "Error processing view", e);
            }
        }

        return view;
    }
}
