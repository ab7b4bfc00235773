/*
 * Replaces the platform LayoutInflater so that views created by it or by its factories pass
 * through applyProcessors, which runs the configured AttributeApplier array and then the
 * ViewProcessor. Construction re-registers the factories copied from the original inflater so they
 * end up inside FactoryWrapper or Factory2Wrapper. The first inflate call also tries to install
 * the context's own Factory2 as the private factory through reflection. Bare tag names go through
 * onCreateView's prefix search, while dotted names are built in createViewWithContext, which
 * temporarily swaps the context held in LayoutInflater's constructor arguments. Processor and
 * appliers are set after construction and carried over by cloneInContext.
 */
package app.theme.inflater;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.theme.inflater.apply.AttributeApplier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Inflates Android views and applies themes
 */
public class ThemedInflater extends LayoutInflater {
    /**
     * Packages tried, in this order, for bare tag names in onCreateView; for example "WebView"
     * fails under android.widget. and then resolves as android.webkit.WebView.
     */
    private static final String[] classPrefixes = { "android.widget.", "android.webkit." };
    /**
     * Per-instance flag so installing the private factory is attempted only on the first inflate
     * call, whether or not the attempt succeeds; clones start with it false.
     */
    private boolean initialized;
    private ViewProcessor processor;
    /**
     * Both may stay null; applyProcessors then skips the appliers and returns the view without
     * calling a processor.
     */
    private AttributeApplier[] appliers;

    /**
     * Instantiate
     * @param context the context
     */
    public ThemedInflater(ContextWrapper context) {
        // The original inflater comes from the base context, not from the wrapper: when the
        // wrapper is an InflaterContext, its getSystemService builds this very inflater, so asking
        // it here would re-enter that construction before its field is assigned.
        this(LayoutInflater.from(context.getBaseContext()), context);
    }

    /**
     * Instantiate
     * @param original the original layout inflater
     * @param newContext the new context
     */
    public ThemedInflater(LayoutInflater original, Context newContext) {
        // Not a clone, so the factories copied from the original get wrapped.
        this(original, newContext, false);
    }

    /**
     * Instantiate
     * @param original the original layout inflater
     * @param newContext the new context
     * @param cloned whether this is a clone; the factories are then left as they are
     */
    ThemedInflater(LayoutInflater original, Context newContext, boolean cloned) {
        super(original, newContext);

        // A clone is made from a ThemedInflater whose factories were wrapped when it was built, so
        // they are kept as copied.
        if (!cloned) {
            if (getFactory2() != null &&
                    !(getFactory2() instanceof Factory2Wrapper)) {
                // Passing the copied factory back through the overridden setter wraps it so its
                // views reach applyProcessors; the instanceof check skips factories that are
                // already wrappers.
                setFactory2(getFactory2());
            }
            if (getFactory() != null &&
                    !(getFactory() instanceof FactoryWrapper)) {
                setFactory(getFactory());
            }
        }
    }

    /**
     * Implements Holder lazy initialization idiom; reflection lookups
     * here are deferred until first use of ConstructorArgsHolder.
     */
    private static class ConstructorArgsHolder {
        static final Field constructorArgsField;

        static {
            Field field;
            try {
                // mConstructorArgs is LayoutInflater's private array whose first element is the
                // context that createView hands to view constructors; when the field is absent the
                // holder keeps null and both accessors below do nothing.
                field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
            } catch (NoSuchFieldException napde) {
                field = null;
            }
            constructorArgsField = field;
        }
    }

    /**
     * Get constructor args
     * @return the args
     */
    private Object[] getConstructorArgs() {
        if (ConstructorArgsHolder.constructorArgsField != null) {
            try {
                // Returns the live array, so writes into it by createViewWithContext already
                // affect the inflater before the matching set call.
                return (Object[]) ConstructorArgsHolder.constructorArgsField.get(this);
            } catch (IllegalAccessException ignored) {}
        }

        // Null when the field could not be found or read; callers then create views with the
        // arguments unchanged.
        return null;
    }

    /**
     * Set constructor args
     * @param args the args
     */
    private void setConstructorArgs(Object[] args) {
        if (ConstructorArgsHolder.constructorArgsField != null) {
            try {
                ConstructorArgsHolder.constructorArgsField.set(this, args);
            } catch (IllegalAccessException ignored) {}
        }
    }

    /**
     * Implements Holder lazy initialization idiom; reflection lookups
     * here are deferred until first use of PrivateFactoryHolder.
     */
    private static class PrivateFactoryHolder {
        static final Method setPrivateFactoryMethod;

        static {
            Method privateFactory;
            try {
                @SuppressWarnings("JavaReflectionMemberAccess")
                final Class<Factory2> factoryClass = LayoutInflater.Factory2.class;
                // When the method is missing, null is kept and inflate never tries to install the
                // private factory.
                privateFactory = LayoutInflater.class.getDeclaredMethod("setPrivateFactory", factoryClass);
            } catch (NoSuchMethodException ignored) {
                privateFactory = null;
            }
            setPrivateFactoryMethod = privateFactory;
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Passes cloned as true so the already wrapped factories are kept, and copies the
        // processor and appliers so views inflated in the new context are processed the same way.
        return new ThemedInflater(this, newContext, true)
                .setProcessor(processor)
                .setAppliers(appliers);
    }

    /**
     * Implements a private Factory2 wrapper
     */
    private static class PrivateFactoryWrapper extends Factory2Wrapper {

        PrivateFactoryWrapper(ThemedInflater inflater, Factory2 factory) {
            super(inflater, factory);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // The wrapped factory, which inflate takes from the context, gets the first try; if it
            // returns null for a dotted name, createViewWithContext builds the class with the
            // context given here, and the result, possibly still null, goes through
            // applyProcessors.
            final View view = factory2.onCreateView(parent, name, context, attrs);
            return inflater.applyProcessors(
                    inflater.createViewWithContext(parent, view, name, context, attrs), attrs);
        }
    }

    /**
     * Wrapper for {@link LayoutInflater.Factory2}
     */
    private static class Factory2Wrapper implements LayoutInflater.Factory2 {
        final LayoutInflater.Factory2 factory2;
        final ThemedInflater inflater;

        Factory2Wrapper(ThemedInflater inflater, LayoutInflater.Factory2 factory2) {
            this.inflater = inflater;
            this.factory2 = factory2;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // Views from the delegate factory are processed; a null result stays null, so
            // LayoutInflater moves on to its next factory or its own creation.
            return inflater.applyProcessors(factory2.onCreateView(parent, name, context, attrs),
                    attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return inflater.applyProcessors(factory2.onCreateView(name, context, attrs), attrs);
        }
    }

    /**
     * Wrapper for {@link LayoutInflater.Factory}
     */
    private static class FactoryWrapper implements LayoutInflater.Factory {
        private final LayoutInflater.Factory factory;
        private final ThemedInflater inflater;

        FactoryWrapper(ThemedInflater inflater, LayoutInflater.Factory factory) {
            this.inflater = inflater;
            this.factory = factory;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Same as the Factory2 wrapper, for the older single-method factory.
            return inflater.applyProcessors(factory.onCreateView(name, context, attrs), attrs);
        }
    }

    /**
     * Process views from the inflater
     * @param view the view to process
     * @param attrs the attributes
     * @return the processed view
     */
    View applyProcessors(View view, AttributeSet attrs) {
        // Null means the factory created nothing, and it must stay null so inflation falls back to
        // the next step.
        if (view == null) {
            return null;
        }

        if (appliers != null) {
            // Appliers run in array order before the processor; an exception from one is not
            // caught here and propagates to the inflate call.
            for (AttributeApplier applier: appliers) {
                applier.apply(view, attrs);
            }
        }

        // Whatever processView returns is what the inflater uses for this tag.
        return processor != null ? processor.processView(view, attrs) : view;
    }

    /**
     * Create view with context
     * @param parent the parent view
     * @param view the current child view
     * @param name the name
     * @param context the context
     * @param attrs the attributes
     * @return the view
     */
    View createViewWithContext(View parent, View view, String name, Context context,
                               AttributeSet attrs) {
        // Only dotted names, that is fully qualified classes such as custom views, are built here;
        // bare names like "TextView" are left to onCreateView's prefix search.
        if (view == null && name.indexOf('.') > -1) {
            final Object[] constructorArgs = getConstructorArgs();
            Object lastContext = null;
            if (constructorArgs != null) {
                lastContext = constructorArgs[0];
                // createView passes the first constructor argument to the view's constructor as
                // its context, so it is swapped for the context the factory received, which may
                // differ from the inflater's own.
                constructorArgs[0] = context;
                setConstructorArgs(constructorArgs);
            }
            try {
                // A null prefix makes createView load the name exactly as written; a class that
                // cannot be found leaves the view null instead of failing here.
                view = createView(name, null, attrs);
            } catch (ClassNotFoundException ignored) {
            } finally {
                if (constructorArgs != null) {
                    // Restored in finally, even when createView throws, so later views do not
                    // receive this context.
                    constructorArgs[0] = lastContext;
                    setConstructorArgs(constructorArgs);
                }
            }
        }
        return view;
    }

    /**
     * Set view appliers for attributes
     * @param appliers the appliers
     * @return this instance
     */
    public ThemedInflater setAppliers(AttributeApplier... appliers) {
        // The array is kept as passed, not copied.
        this.appliers = appliers;
        return this;
    }

    /**
     * Set processor to change views
     * @param processor the processor
     * @return this instance
     */
    public ThemedInflater setProcessor(ViewProcessor processor) {
        this.processor = processor;
        return this;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        if (!initialized) {
            // A context that is itself a Factory2, such as an Activity, is installed as the
            // private factory, wrapped so its views are processed; any exception from the
            // reflective call is ignored.
            if (getContext() instanceof Factory2 &&
                    PrivateFactoryHolder.setPrivateFactoryMethod != null) try {
                PrivateFactoryHolder.setPrivateFactoryMethod.invoke(this,
                        new PrivateFactoryWrapper(this, (Factory2) getContext()));
            } catch (Exception ignored) {}
            // Set even after a failed attempt, so the reflection runs once per inflater.
            initialized = true;
        }
        return super.inflate(resource, root, attachToRoot);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        // LayoutInflater calls this for tag names without a dot.
        for (final String prefix : classPrefixes) {
            try {
                // A missing class throws ClassNotFoundException, which just moves on to the next
                // prefix.
                view = createView(name, prefix, attrs);
                if (view != null) {
                    break;
                }
            } catch (ClassNotFoundException ignored) {}
        }

        if (view == null) {
            // The superclass tries the android.view. package, resolving for example "SurfaceView";
            // if that fails too its exception propagates.
            view = super.onCreateView(name, attrs);
        }

        return applyProcessors(view, attrs);
    }

    @Override
    public void setFactory(Factory factory) {
        // Any factory not already wrapped is wrapped so its views reach applyProcessors; an
        // existing FactoryWrapper is passed on unchanged so wrappers never nest.
        if (!(factory instanceof FactoryWrapper)) {
            super.setFactory(new FactoryWrapper(this, factory));
        } else {
            super.setFactory(factory);
        }
    }

    @Override
    public void setFactory2(Factory2 factory) {
        // Same rule as setFactory, for Factory2.
        if (!(factory instanceof Factory2Wrapper)) {
            super.setFactory2(new Factory2Wrapper(this, factory));
        } else {
            super.setFactory2(factory);
        }
    }
}
