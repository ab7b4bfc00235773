/*
 * Creates one Handler on the main looper, so work posted to it runs on the UI thread.
 */
package app.core2;

import android.os.Handler;
import android.os.Looper;

final class MainHandlerHolder {
    static final Handler handler = new Handler(Looper.getMainLooper());
}
