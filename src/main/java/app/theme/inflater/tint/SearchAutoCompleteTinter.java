/*
 * Hands the text field inside an appcompat SearchView to WidgetTintUtils, tinted with the holder's
 * accent color; the attribute set is not used.
 */
package app.theme.inflater.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import app.theme.ActivityHolder;
import app.theme.util.WidgetTintUtils;

/**
 * Tint search auto-complete views
 */
@TargetApi(Build.VERSION_CODES.M)
public class SearchAutoCompleteTinter extends ViewTinter<SearchView.SearchAutoComplete> {

    @NonNull
    @Override
    protected Class<SearchView.SearchAutoComplete> viewClass() {
        return SearchView.SearchAutoComplete.class;
    }

    @Override
    public void applyTint(@NonNull SearchView.SearchAutoComplete view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        // Only the accent is passed, so the dark flag plays no part here.
        WidgetTintUtils.tintSearchAutoComplete(view, settings.getAccentColor());
    }
}
