/*
 * Shows read progress for a file. On first creation it starts FileReadTask for the file in the
 * arguments, and after 300 ms it reveals the progress bar and the percentage. Progress events
 * arrive over the default EventBus, which is registered from onCreate until onDestroy and delivers
 * them on the main thread. Events are ignored until the delay has run, so a read that finishes
 * sooner shows no percentage.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core2.AppContext;
import app.core.common.ui.fragments.BaseFragment;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.files.FileReadTask;

public class ProgressFragment extends BaseFragment {
    TextView percentText;
    CircularProgressBar progressBar;

    /**
     * Set only by showDelayed, and percentage updates are skipped while it is false.
     */
    boolean delayElapsed;

    private final Runnable showDelayed = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
            progressBar.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.VISIBLE);
        }
    };

    public static ProgressFragment newInstance(LocalFile file) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.jrummyapps.FILE", file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentProgress, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the callback stops a pending reveal from running after the fragment is
        // destroyed.
        AppContext.getMainHandler().removeCallbacks(showDelayed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.ProgressEvent event) {
        if (delayElapsed) {
            // Example: a progress of 42 is formatted as "42%", and Locale.US keeps the digits
            // ASCII.
            this.percentText.setText(String.format(Locale.US, "%d%%", event.progress));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        percentText = findView(Ids.progressText);
        progressBar = findView(Ids.progressBar);

        // A restored instance doesn't start a second read or schedule the reveal. delayElapsed
        // therefore stays false after recreation, and percentages are not shown.
        if (savedInstanceState == null) {
            LocalFile file = getArguments().getParcelable("com.jrummyapps.FILE");
            FileReadTask.execute(file);
            AppContext.getMainHandler().postDelayed(showDelayed, 300);
        }
    }
}
