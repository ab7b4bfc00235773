/*
 * Gives fragments a typed findViewById on their root view and an ActivityHolder for their
 * activity.
 */
package core.framework.app.ui.fragments;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import app.theme.ActivityHolder;

/**
 * Base of the file-properties pages (androidx fragments).
 */
public class BaseFragment extends Fragment {

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment; before the view
        // exists getView returns null.
        return (T) getView().findViewById(id);
    }

    public ActivityHolder getActivityHolder() {
        return ActivityHolder.of(getActivity());
    }
}
