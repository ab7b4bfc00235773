/*
 * Tints every ViewGroup with the holder's view group color, and AbsListView containers
 * additionally with the accent color.
 */
package app.theme.inflater.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ActivityHolder;
import app.theme.util.ViewGroupUtils;
import app.theme.util.WidgetTintUtils;

/**
 * Tint view group views
 */
@TargetApi(Build.VERSION_CODES.M)
public class ViewGroupTinter extends ViewTinter<ViewGroup> {

    @NonNull
    @Override
    protected Class<ViewGroup> viewClass() {
        return ViewGroup.class;
    }

    @Override
    public void applyTint(@NonNull ViewGroup view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        ViewGroupUtils.tintViewGroup(view, settings.getViewGroupColor());

        // ListView and GridView are AbsListView subclasses and so get both tints; other groups get
        // only the first.
        if (view instanceof AbsListView) {
            WidgetTintUtils.tintAbsListView(((AbsListView) view), settings.getAccentColor());
        }
    }
}
