/*
 * Lazily creates one DeviceId and one device name. The first getDeviceId call tries a local
 * lookup, and if that fails it returns a default name and starts an asynchronous request. A
 * successful request result then replaces the name for later calls.
 */
package app.device;

import android.os.Build;

import app.core2.AppContext;
import app.devicename.DeviceNameLookup;

/**
 * Lazily resolves a name for this device from its build codename and model.
 */
public class DeviceId {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DeviceId instance;

    public static DeviceId getInstance() {
        if (instance == null) {
            synchronized (DeviceId.class) {
                if (instance == null) {
                    instance = new DeviceId();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile because the lookup callback may write it from another thread than later readers.
     */
    private volatile String deviceId;

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = DeviceNameLookup.lookup(Build.DEVICE, Build.MODEL, null);
            // A null result means the local lookup found no name for this codename and model.
            if (deviceId == null) {
                deviceId = DeviceNameLookup.defaultName();
                // Replace the default once the asynchronous lookup has finished.
                DeviceNameLookup.with(AppContext.getApplication()).request(new DeviceNameLookup.Callback() {
                    @Override
                    public void onResult(DeviceNameLookup.NameInfo result, Exception e) {
                        if (e == null && result != null) {
                            // Only a result with no error changes the name; failures keep the
                            // default.
                            deviceId = result.getName();
                        }
                    }
                });
            }
        }
        return deviceId;
    }
}
