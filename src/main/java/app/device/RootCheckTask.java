/*
 * Obtains RootCheck.getInstance off the main thread and posts the result to the default EventBus,
 * where subscribers receive it.
 */
package app.device;

import android.os.AsyncTask;

import com.jrummyapps.android.roottools.checks.RootCheck;

import org.greenrobot.eventbus.EventBus;

public class RootCheckTask extends AsyncTask<Void,Void, RootCheck> {

    public static void start() {
        // THREAD_POOL_EXECUTOR lets the check run in parallel instead of queuing behind other
        // AsyncTasks.
        new RootCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected RootCheck doInBackground(Void... voids) {
        return RootCheck.getInstance();
    }

    @Override
    protected void onPostExecute(RootCheck data) {
        // onPostExecute runs on the main thread, so the post happens there.
        EventBus.getDefault().post(data);
    }
}
