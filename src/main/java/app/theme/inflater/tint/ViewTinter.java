package app.theme.inflater.tint;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ActivityHolder;

/**
 * Used to tint views belonging to a certain class
 * @param <T> the class type
 */
public abstract class ViewTinter<T extends View> {

    /**
     * Get the view class
     * @return the view class
     */
    @NonNull
    protected abstract Class<T> viewClass();

    /**
     * Apply the tint to the view
     * @param view the view to tint
     * @param attributeSet the view attributes
     * @param settings the styling settings
     */
    public abstract void applyTint(@NonNull T view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings);

    /**
     * Whether this tinter applies to the view
     * @param view the view to check
     * @return true if the view matches
     */
    public boolean matches(View view) {
        // Subclasses match too. ViewProcessor passes any matching view to applyTint as T, so an
        // override of this method must only accept views of the class that applyTint expects.
        return viewClass().isInstance(view);
    }
}
