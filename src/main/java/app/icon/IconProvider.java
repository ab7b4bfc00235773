/*
 * Contract for supplying a non-null drawable icon for a given file.
 */
package app.icon;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

public interface IconProvider {

    @NonNull
    Drawable getIcon(@NonNull FileProxy file);
}
