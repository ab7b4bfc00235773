package app.core.common.ui.fragments;

import android.app.Fragment;
import android.view.View;

import androidx.annotation.IdRes;

import app.theme.ActivityHolder;

/**
 * Base of the editor and script screens' fragments (platform fragments).
 */
public class BaseFragment extends Fragment {

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) getView().findViewById(id);
    }

    public ActivityHolder getActivityHolder() {
        return ActivityHolder.of(getActivity());
    }

    /** Whether the fragment took the back press; the host handles it otherwise. */
    public boolean onBackPressed() {
        return false;
    }
}
