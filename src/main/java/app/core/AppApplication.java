/*
 * Application that, once onCreate has run ActivityHolder.init, returns a ResourcesWrapper built
 * from ActivityHolder's current activity and the base resources. Before that it returns the base
 * resources.
 */
package app.core;

import android.content.res.Resources;

import app.core2.AppContext;
import app.theme.ActivityHolder;
import app.core.res.ResourcesWrapper;

public class AppApplication extends AppContext {

    private boolean resourcesReady;
    private ResourcesWrapper resources;

    @Override
    public Resources getResources() {
        if (!resourcesReady) return super.getResources();
        if (resources == null) {
            resources = new ResourcesWrapper(ActivityHolder.getCurrent(), super.getResources());
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityHolder.init(this, super.getResources());
        // Set only after init, so the wrapper is never built before ActivityHolder is ready.
        resourcesReady = true;
    }
}
