/*
 * Wraps one root view and looks up its children by id, with typed helpers for image and text
 * views. Every helper goes through findView, so a subclass that overrides it, such as
 * CachedViewFinder, changes all lookups. The setters return the view they changed for further use.
 */
package app.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Basic view finder.
 */
public class ViewFinder {

    protected final View view;

    public ViewFinder(@NonNull View view) {
        this.view = view;
    }

    /**
     * The result is cast to whatever type the caller expects, so a mismatch fails at the caller's
     * assignment, and a missing id gives null.
     */
    public <T extends View> T findView(@IdRes int id) {
        return view.findViewById(id);
    }

    public ImageView findImageView(@IdRes int id) {
        return findView(id);
    }

    /**
     * The id has to exist under the root view, because the found view is used without a null
     * check; the same holds for both text setters.
     */
    public ImageView setImage(@IdRes int imageId, Drawable drawable) {
        final ImageView view = findImageView(imageId);
        view.setImageDrawable(drawable);
        return view;
    }

    public TextView setTextRes(@IdRes int textId, @StringRes int res) {
        final TextView view = findTextView(textId);
        view.setText(res);
        return view;
    }

    public TextView setText(@IdRes int textId, CharSequence text) {
        final TextView view = findTextView(textId);
        view.setText(text);
        return view;
    }

    public TextView findTextView(@IdRes int id) {
        return findView(id);
    }
}
