/*
 * Shows a file's lines as a monospace list. The lines are passed in the arguments as strings
 * holding HTML markup, and the action bar subtitle is set from the file name. FileLinesAdapter
 * shows each line styled through Html.fromHtml. For sharing, it strips the theme-colored font tags
 * and entities back to plain text and ends every line with a newline. The menu's print item shares
 * that text and its properties item opens the file's properties, and both rely on the `file` read
 * in onViewCreated.
 */
package app.editor;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.theme.ActivityHolder;
import app.util.ColorUtils2;
import app.util.ScreenUtil;
import app.util.TypefaceCache;
import app.ui.holder.CachedViewFinder;
import app.res.ids.DrawableIds;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.ids.MiscIds;
import app.res.ids.StringRes2;
import app.core.editor.utils.ShareUtils;
import app.files.info.types.FileNameInfo;

import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;

import java.util.ArrayList;
import java.util.List;

public class FileInfoFragment extends ListFragment {

    private LocalFile file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The print item is added only from API 19, while the properties item is always added.
        if (Build.VERSION.SDK_INT >= 19) {
            menu.add(Menu.NONE, Ids.actionPrint, 0, StringRes2.menuPrint).setIcon(DrawableIds.shareIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(Menu.NONE, Ids.actionProperties, 0, StringRes2.menuProperties).setIcon(DrawableIds.infoIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == Ids.actionPrint) {
            // The adapter here is the one set in onViewCreated, so the cast holds. The shared text
            // is the plain form of every line.
            String text = ((FileLinesAdapter) getListView().getAdapter()).getAllText();
            ShareUtils.share(getActivity(), file.name, text);
            return true;

        } else if (i == Ids.actionProperties) {
            Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
            intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
            startActivity(intent);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `file` has to be set here, because the menu actions and the subtitle code below read it.
        file = getArguments().getParcelable("com.jrummyapps.FILE");

        ListView listView = getListView();
        // Adds 5 dp of padding on every side and removes the dividers and the selector highlight.
        int margin = ScreenUtil.dpToPx(5.0F);
        listView.setPadding(margin, margin, margin, margin);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDividerHeight(0);
        // The list of lines from the arguments becomes the adapter's backing data.
        listView.setAdapter(new FileLinesAdapter(getActivity(), getArguments().getStringArrayList("lines")));
        listView.setFastScrollEnabled(true);
        setListShown(true);

        // The subtitle is a description worked out from the file name alone.
        FileNameInfo fileInfo = new FileNameInfo();
        fileInfo.setFileName(file.name);

        // Prefers the AppCompat support action bar and returns as soon as its subtitle is set. The
        // framework action bar is used only when there is no support bar, and it may be absent
        // too.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(fileInfo.getDescription());
                return;
            }
        }

        android.app.ActionBar extraActionBar = getActivity().getActionBar();
        if (extraActionBar != null) {
            extraActionBar.setSubtitle(fileInfo.getDescription());
        }
    }

    /**
     * The lines are expected in the HTML form that FileLinesAdapter shows with Html.fromHtml and
     * strips in getLineText.
     */
    public static FileInfoFragment newInstance(LocalFile file, ArrayList<String> lines) {
        FileInfoFragment fragment = new FileInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.jrummyapps.FILE", file);
        args.putStringArrayList("lines", lines);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the HTML line strings. getView shows them styled, while getLineText and getAllText
     * return them as plain text.
     */
    private class FileLinesAdapter extends ArrayAdapter<String> {

        private FileLinesAdapter(Context context, List<String> objects) {
            super(context, LayoutRes.itemFileLine, objects);
        }

        /**
         * Removes only font tags whose color equals the current primary or accent hex, plus every
         * "</font>", and decodes the entities that the dump escapes the file's text with. Other
         * markup stays. The patterns are regular expressions for replaceAll, so
         * "<font color='P'>if</font> x" becomes "if x".
         */
        public String getLineText(int position) {
            ActivityHolder holder = ActivityHolder.of(getActivity());
            String primary = ColorUtils2.toHex(holder.getPrimaryColor());
            String accent = ColorUtils2.toHex(holder.getAccentColor());
            // The theme colors are read again on every call, and getAllText calls this once per
            // line. &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
            return getItem(position)
                    .replaceAll("<font color='" + primary + "'>", "")
                    .replaceAll("<font color='" + accent + "'>", "")
                    .replaceAll("</font>", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&amp;", "&");
        }

        /**
         * Every line, including the last, is followed by a newline, so three lines give three
         * newline characters. An empty list gives an empty string.
         */
        String getAllText() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0, count = getCount(); index < count; index++) {
                stringBuilder.append(getLineText(index)).append('\n');
            }
            return stringBuilder.toString();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CachedViewFinder vh;
            // New rows get the Courier Prime typeface and, on large screens, 20 sp text, and
            // recycled rows keep these settings.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(LayoutRes.itemFileLine, parent, false);
                vh = new CachedViewFinder(convertView);
                TextView tv = vh.findView(android.R.id.text1);
                tv.setTypeface(TypefaceCache.loadTypefaceFromAsset("fonts/Courier-Prime.ttf"));
                if (getActivity().getResources().getBoolean(MiscIds.isLargeScreen)) {
                    tv.setTextSize(20);
                }
            } else {
                vh = (CachedViewFinder) convertView.getTag();
            }

            final TextView textView = vh.findView(android.R.id.text1);
            final String text = getItem(position);
            // Unlike getLineText, this keeps the markup, and Html.fromHtml turns the font tags
            // into colored spans.
            textView.setText(Html.fromHtml(text));

            return convertView;
        }
    }
}
