/*
 * Memoizes findView lookups by id in a SparseArray, so each id is searched in the hierarchy once.
 * The constructor stores the finder as the view's tag, so getTag on that view returns it.
 */
package app.ui.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * A ViewFinder which caches the views.
 */
public class CachedViewFinder extends ViewFinder {
    private final SparseArray<View> views;

    public CachedViewFinder(@NonNull View view) {
        super(view);
        this.views = new SparseArray<>();
        this.view.setTag(this);
    }

    @Override
    public <T extends View> T findView(@IdRes int id) {
        View cached = views.get(id);
        // A lookup that found nothing stores null, which reads as a miss, so that id is searched
        // again on the next call.
        if (cached == null) {
            cached = this.view.findViewById(id);
            views.put(id, cached);
        }
        return (T) cached;
    }
}
