/*
 * Starts one activity under Robolectric with an intent built from system properties, after routing
 * plain HTTP to a local file server if asked. It then runs the main looper for about three seconds
 * so posted work and loads can finish. The decor view's visible, non-empty texts are printed in
 * tree order, and the view is drawn to a PNG. The latest dialog, if still showing, gets the same
 * two steps.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.FileServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher (or -Dstart.activity, with -Dstart.file for its
 * intent's data) under Robolectric, writes target/start.png and prints the texts on screen.
 * -Dstart.serve=FOLDER serves FOLDER/HOST/PATH for the code's fixed hosts (stubs.FileServer).
 * Surefire leaves it out of the test run; -Dtest=StartProgram picks it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceWallpaper.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String serve = System.getProperty("start.serve", "");
        // The server is started before the activity is built, so its proxy properties are already
        // set when the activity makes its first request.
        if (!serve.isEmpty()) FileServer.start(new File(serve));
        String name = System.getProperty("start.activity", "com.valdaza.busybox.installer.BusyboxActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String file = System.getProperty("start.file", "");
        // getAbsoluteFile makes a relative -Dstart.file path still give a full file URI.
        if (!file.isEmpty()) intent.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of idle plus 100 ms sleep, about 3 s in all, let background threads post
        // results that the next idle then runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root);
        save(root, "target/start.png");
        // A dialog that was shown and then dismissed is skipped by isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void print(View view) {
        // A hidden or gone view's whole subtree is skipped, so texts under it are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static void save(View view, String path) throws Exception {
        // A zero width or height would make createBitmap throw, so nothing is written or printed.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + path + ")");
    }
}
