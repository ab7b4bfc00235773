package app.theme.inflater.apply;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An interface for applying attributes to android views
 */
public interface AttributeApplier {

    /**
     * Apply the attributes to a view
     * @param view the view to apply to
     * @param attributeSet the attributes to apply
     */
    void apply(@NonNull View view, @NonNull AttributeSet attributeSet);
}
