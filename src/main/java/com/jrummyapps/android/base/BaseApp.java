package com.jrummyapps.android.base;

import android.app.Application;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.build.BuildInfo;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.resources.AppResources;

import io.fabric.sdk.android.Fabric;

public class BaseApp extends App {

  private AppResources wrappedResources;

  public static boolean isBetaBuild() {
    return BuildInfo.getInstance().isBeta();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // initialize Crashlytics
    Fabric.with(this, new Crashlytics(), new com.b.a.a.a_2());

    Crashlytics.setBool("IS_BETA_BUILD", isBetaBuild());

    // increments the Preference that keeps track of how many times app was launched
    Prefs.getInstance().increment("pref_num_times_launched_app");
  }

  @Override
  public Resources getResources() {
    if (wrappedResources == null) {
      if (!areResourcesWrapped()) {
        return super.getResources();
      }
      wrappedResources = new AppResources(getBaseResources());
    }
    return wrappedResources;
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    switch (level) {
      case Application.TRIM_MEMORY_COMPLETE: // low on memory, we're near the top of the list to be killed
      case Application.TRIM_MEMORY_RUNNING_MODERATE: // low on memory, not killed yet
      case Application.TRIM_MEMORY_RUNNING_LOW: // low on memory, starting to kill background processes
      case Application.TRIM_MEMORY_RUNNING_CRITICAL: // low on memory, we're probably next to be killed
        AppResources.clearCache();
        break;
    }
  }
}
