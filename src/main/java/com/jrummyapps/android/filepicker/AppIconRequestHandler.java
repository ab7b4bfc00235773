/*
 * Lets Picasso load an activity's icon. A shared Picasso, built for the application context,
 * carries this handler. The handler claims Uris with the cmp scheme, turns their scheme-specific
 * part into a ComponentName, asks the PackageManager for that activity's icon and draws it into a
 * bitmap. An activity that can't be found comes back as an IOException, which Picasso reports as a
 * failed load.
 */
package com.jrummyapps.android.filepicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads the icon of an activity for Picasso from a "cmp:package/class" Uri.
 */
class AppIconRequestHandler extends RequestHandler {

  private static Picasso picasso;
  private static Context application;
  private final PackageManager packageManager;

  /** The application's one Picasso, which loads these icons. */
  static synchronized Picasso picasso(Context context) {
    Context app = context.getApplicationContext();
    // The instance is rebuilt when the application context differs from the cached one, so the
    // returned Picasso's handler uses the current context's PackageManager.
    if (picasso == null || application != app) {
      application = app;
      picasso = new Picasso.Builder(app).addRequestHandler(new AppIconRequestHandler(app)).build();
    }
    return picasso;
  }

  AppIconRequestHandler(Context context) {
    packageManager = context.getPackageManager();
  }

  @Override
  public boolean canHandleRequest(Request data) {
    return "cmp".equals(data.uri.getScheme());
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    Uri uri = request.uri;
    ComponentName component = ComponentName.unflattenFromString(uri.getSchemeSpecificPart());
    Drawable icon;
    try {
      icon = packageManager.getActivityIcon(component);
    } catch (PackageManager.NameNotFoundException e) {
      throw new IOException(e);
    }
    // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects sizes below
    // 1, so each side is at least one pixel.
    int width = Math.max(1, icon.getIntrinsicWidth());
    int height = Math.max(1, icon.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, width, height);
    icon.draw(new Canvas(bitmap));
    return new Result(bitmap, Picasso.LoadedFrom.DISK);
  }
}
