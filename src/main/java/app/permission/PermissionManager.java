package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.core2.ActivityMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static app.permission.PermissionManager.PermissionState.DENIED;
import static app.permission.PermissionManager.PermissionState.GRANTED;
import static app.permission.PermissionManager.PermissionState.PERMANENTLY_DENIED;

/**
 * Main manager class for Just-In-Time Permissions
 */
public class PermissionManager {

    public enum PermissionState {
        GRANTED, DENIED, PERMANENTLY_DENIED
    }

    public interface Proceedable {
        void proceed();
    }

    public static class PermissionResults {
        private Map<String, PermissionState> states;

        PermissionResults(String... permissions) {
            // Every permission starts DENIED. Anything never marked or reported as granted counts
            // as denied.
            states = new HashMap<>(permissions.length);
            for (String permission : permissions) {
                states.put(permission, DENIED);
            }
        }

        String[] getDeniedPermissions() {
            List<String> perms = new ArrayList<>(states.size());
            for (Map.Entry<String,PermissionState> entry : states.entrySet()) {
                PermissionState state = entry.getValue();
                if (state == DENIED || state == PERMANENTLY_DENIED)
                    perms.add(entry.getKey());
            }
            return perms.toArray(new String[perms.size()]);
        }

        // Marks a permission as granted
        void markGranted(String... permissions) {
            for (String perm : permissions) {
                states.put(perm, GRANTED);
            }
        }

        // Updates the state of the permission based on the results
        @TargetApi(23)
        void updateFromResult(String[] permissions, int[] grantResults, Activity activity) {
            // grantResults must be at least as long as permissions and in the same order.
            for (int i = 0; i <  permissions.length; i++) {
                if (grantResults[i] == PERMISSION_GRANTED) {
                    states.put(permissions[i], GRANTED);
                } else if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    states.put(permissions[i], PERMANENTLY_DENIED);
                } else {
                    states.put(permissions[i], DENIED);
                }
            }
        }

        // Checks if these results cover every permission still denied in the given results
        boolean containsAllOf(PermissionResults request) {
            String[] requested = request.getDeniedPermissions();
            List<String> requestedList = Arrays.asList(requested);
            // Only keys are compared, not states. A pending request covers this one if it asked
            // for each still-denied permission, whatever that permission's current state.
            return states.keySet().containsAll(requestedList);
        }

        // Gets permissions that need explanation
        @TargetApi(23)
        String[] getRationalePermissions(Activity activity) {
            String[] denied = getDeniedPermissions();

            List<String> temp = new ArrayList<>(denied.length);
            for (String perm : denied) {
                if (activity.shouldShowRequestPermissionRationale(perm))
                    temp.add(perm);
            }

            String[] permissions = new String[temp.size()];
            return temp.toArray(permissions);
        }

        /**
         * @return whether all requested permissions are granted
         */
        public boolean allGranted() {
            // True for an empty permission list.
            return !states.containsValue(DENIED) && !states.containsValue(PERMANENTLY_DENIED);
        }
    }

    public interface PermissionCallback {

        /**
         * Invoked when the permissions state is updated
         *
         * @param results The permissions application results
         */
        void onResult(PermissionResults results);

        /**
         * Invoked when permissions need explanation
         *
         * @param proceedable The called to notify once the permissions are explained
         * @param permissions The permissions that need explanation
         */
        void showRationale(Proceedable proceedable, String... permissions);
    }

    private static class PermissionRequest {

        /**
         * Starts with no permits, so tryAcquire fails until onPermissionsResult releases this
         * request once its result is in.
         */
        final Semaphore lock = new Semaphore(0, true);

        PermissionCallback callback;
        PermissionResults results;

        public PermissionRequest(@NonNull PermissionCallback callback, String... permissions) {
            this.callback = callback;
            results = new PermissionResults(permissions);
        }
    }

    // Application instance of the permission manager
    private final static PermissionManager instance = new PermissionManager();

    // Mapping of request codes to results
    private static final AtomicInteger requestCounter = new AtomicInteger();
    private SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        return instance;
    }

    /** Tries to attach the request to a pending permission request */
    private boolean attachToPendingRequest(final PermissionRequest pending) {
        int size = pendingRequests.size();

        for (int i = 0; i < size; i++) {
            final PermissionRequest other = pendingRequests.valueAt(i);
            // A pending request that asked for every permission this one still lacks takes it
            // over. Its callback is wrapped so the old callback runs first, then this request gets
            // the shared states.
            if (other.results.containsAllOf(pending.results)) {
                final PermissionCallback previous = other.callback;
                other.callback = new PermissionCallback() {
                    @Override
                    public void onResult(PermissionResults results) {
                        previous.onResult(results);
                        for (String perm : pending.results.getDeniedPermissions()) {
                            // Copies the outcome for each permission this request still lacked
                            // from the shared results.
                            pending.results.states.put(perm, results.states.get(perm));
                        }
                        pending.callback.onResult(pending.results);
                    }

                    @Override
                    public void showRationale(Proceedable proceedable, String... permissions) {
                        previous.showRationale(proceedable, permissions);
                    }
                };
                return true;
            }
        }
        return false;
    }

    /** Stores a pending permission request on the PermissionManager */
    private int storePendingRequest(PermissionRequest request) {
        // Codes start at 1 and are never reused while the process lives.
        int requestCode = requestCounter.incrementAndGet();
        pendingRequests.put(requestCode, request);
        return requestCode;
    }

    /**
     * Requesting permissions delegate from Request w/ callback
     *
     * @param activity The current resumed activity
     * @param requestCode The request code associated with the result
     */
    @TargetApi(23)
    void requestPermissionsFor(Activity activity, int requestCode) {
        PermissionRequest permissionRequest = pendingRequests.get(requestCode);
        // Only permissions still denied are sent. Ones found granted before the request are left
        // out.
        activity.requestPermissions(permissionRequest.results.getDeniedPermissions(), requestCode);
    }

    /**
     * Callback for when the permission result is gathered. This method should be called inside the
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])} method.
     *
     * @param requestCode The code passed into PermissionManager#request
     * @param permissions The requested permissions names
     * @param grantResults The requested permissions status
     *
     * @return whether the permission request is from this manager
     */
    @MainThread
    public synchronized boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pendingRequests.get(requestCode);
        if (request != null) {
            Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
            request.results.updateFromResult(permissions, grantResults, activity);
            // The callback runs before the request is removed and before a blocked caller is
            // woken, so that caller resumes after onResult has finished.
            request.callback.onResult(request.results);
            pendingRequests.remove(requestCode);
            request.lock.release();
            notifyAll();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the permissions to the user, with the given callback method.
     * If the permissions are already granted, the callback is triggered immediately.
     * If the calling thread is not the main thread, the calling thread will block until the user resolves the result.
     *
     * @return false if there is no current activity, true otherwise
     */
    public synchronized boolean request(@NonNull PermissionCallback callback, @NonNull String... permissions) {
        // Below API 23 permissions are granted at install. This returns true without calling the
        // callback.
        if (Build.VERSION.SDK_INT < 23)
            return true;
        Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
        if (activity == null)
            return false;

        // Create a permission request
        PermissionRequest request = new PermissionRequest(callback, permissions);
        for (String perm : permissions) {
            if (activity.checkSelfPermission(perm) == PERMISSION_GRANTED)
                request.results.markGranted(perm);
        }

        if (request.results.allGranted()) {
            request.callback.onResult(request.results);
        } else if (!attachToPendingRequest(request)) {
            final int requestCode = storePendingRequest(request);
            final String[] rationalePermissions = request.results.getRationalePermissions(activity);
            // When some permissions need explanation, the system dialog appears only once the
            // callback calls proceed.
            if (rationalePermissions.length > 0) {
                request.callback.showRationale(new Proceedable() {
                    @Override
                    public void proceed() {
                        requestPermissionsFor(activity, requestCode);
                    }
                }, rationalePermissions);
            } else {
                requestPermissionsFor(activity, requestCode);
            }
            // Waits until the user handles the permission request. wait() lets go of this
            // manager's lock meanwhile, so the main thread can still request and deliver results.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                try {
                    while (!request.lock.tryAcquire()) wait();
                } catch (InterruptedException e) {}
            }
        }

        return true;
    }

    /** Performs a permission request without displaying a rationale explaining the permision */
    public synchronized boolean requestSilently(@NonNull String... permissions) {
        // This nested call to the synchronized request is allowed because Java monitors are
        // reentrant.
        return request(new PermissionCallback() {
            @Override
            public void onResult(PermissionResults results) {}

            @Override
            public void showRationale(Proceedable proceedable, String... deniedPermissions) {
                // Skips the explanation and goes straight to the system dialog.
                proceedable.proceed();
            }
        }, permissions);
    }
}
