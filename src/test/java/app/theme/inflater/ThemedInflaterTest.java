/*
 * Checks that a list inflated through an InflaterContext gets its top overscroll glow in the
 * holder's accent colour. The context wraps the application in the Radiant_Light theme, and its
 * ViewProcessor carries the current ActivityHolder and a ViewGroupTinter.
 */
package app.theme.inflater;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EdgeEffect;
import android.widget.ListView;

import app.reflect.Reflect;
import app.theme.ActivityHolder;
import app.theme.inflater.tint.ViewGroupTinter;

import com.valdaza.busybox.installer.R;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemedInflaterTest {

    @Test
    public void anInflatedListGlowsInTheAccentColour() {
        ActivityHolder holder = ActivityHolder.getCurrent();
        // The accent is set on the holder before inflation, so the tinter has this colour to apply
        // when the list is created.
        ActivityHolder.setAccentColor(holder, 0xFF00C853);
        Context context = InflaterContext.builder(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Radiant_Light))
                .setProcessor(new ViewProcessor(holder, new ViewGroupTinter()))
                .build();

        ListView list = (ListView) LayoutInflater.from(context).inflate(R.layout.activity_open_source_libraries, null, false);

        // The glow has no public getter, so it is read by reflection from the list's private
        // field.
        EdgeEffect glow = Reflect.getFieldValue(list, "mEdgeGlowTop");
        assertEquals(0xFF00C853, glow.getColor());
    }
}
