package com.jrummyapps.android.preferences.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ids.DimenIds;
import app.res.ids.IntegerIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.IntentFactory;
import app.util.Log2;
import app.util.HttpCacheClient;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceLibrariesActivity extends RadiantAppCompatActivity {

    /**
     * The only source of rows for the adapter; filled in onCreate and saved across recreation in
     * onSaveInstanceState.
     */
    final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring first means the raw resource is parsed only when no saved list came back.
        if (savedInstanceState != null && savedInstanceState.containsKey("libraries")) {
            ArrayList<OpenSourceLibrary> libs = savedInstanceState.getParcelableArrayList("libraries");
            if (libs != null) {
                libraries.addAll(libs);
            }
        }

        setContentView(LayoutIds.openSourceLibrariesActivity);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Raw resource id of the JSON array; a caller may pass another file through the "id"
        // extra, and the bundled list is the default.
        int open_source_json = getIntent().getIntExtra("id", IntegerIds.openSourceJson);

        // Also covers a saved list that was empty, which is then reloaded from the resource.
        if (libraries.isEmpty()) {
            libraries.addAll(OpenSourceLibrary.loadLibraries(this, open_source_json));
        }

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new LibraryAdapter());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate checks; each entry is written by
        // OpenSourceLibrary.writeToParcel.
        outState.putParcelableArrayList("libraries", libraries);
    }

    /**
     * One library entry, built from a JSON object or from a Parcel. avatarUrl is the only field
     * that can change, because loadAvatar fills it in after a network lookup.
     */
    private static class OpenSourceLibrary implements Parcelable {
        final String licenseUrl;
        final String projectName;
        final String license;
        final String authors;
        final String url;
        final int year;

        String avatarUrl;

        /**
         * getString throws JSONException when license_url, project, license, authors or url is
         * missing, and loadLibraries turns that into a RuntimeException. year defaults to 0, and a
         * missing avatar gives an empty string, which loadAvatar treats as not yet known.
         */
        private OpenSourceLibrary(JSONObject object) throws JSONException {
            this.licenseUrl = object.getString("license_url");
            this.projectName = object.getString("project");
            this.license = object.getString("license");
            this.authors = object.getString("authors");
            this.url = object.getString("url");
            this.year = object.optInt("year", 0);
            this.avatarUrl = object.optString("avatar");
        }

        /**
         * Copies the whole raw resource into memory in 4 KB chunks, decodes it with the platform
         * default charset, parses it as a JSON array and returns the entries sorted by project
         * name. Any read or parse error is rethrown unchecked, so one malformed entry fails the
         * whole load.
         */
        static List<OpenSourceLibrary> loadLibraries(Context context, int resId) {
            List<OpenSourceLibrary> libraries = new ArrayList<>();
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                InputStream inputStream = context.getResources().openRawResource(resId);
                int read;
                byte buffer[] = new byte[4096];
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                outputStream.close();

                JSONArray jsonArray = new JSONArray(outputStream.toString());
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    libraries.add(new OpenSourceLibrary(jsonArray.getJSONObject(i)));
                }

            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }

            // Case-insensitive, so "okhttp" sorts before "Picasso", where plain compareTo would
            // put the uppercase name first.
            Collections.sort(libraries, new Comparator<OpenSourceLibrary>() {
                @Override
                public int compare(OpenSourceLibrary lhs, OpenSourceLibrary rhs) {
                    return lhs.projectName.compareToIgnoreCase(rhs.projectName);
                }
            });
            return libraries;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        String describe(Context context) {
            StringBuilder builder = new StringBuilder(context.getString(StringIds.copyright));
            builder.append(" © ");
            if (year > 0) {
                builder.append(year).append(' ');
            }
            builder.append(this.authors)
                    .append('\n')
                    .append(this.license);
            return builder.toString();
        }

        /**
         * The field order here must match the Parcel constructor, since a Parcel is read back by
         * position. avatarUrl is not written, so a restored entry has a null avatarUrl and
         * loadAvatar looks it up again.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(projectName);
            dest.writeString(url);
            dest.writeString(licenseUrl);
            dest.writeString(authors);
            dest.writeString(license);
            dest.writeInt(year);
        }

        OpenSourceLibrary(Parcel parcel) {
            projectName = parcel.readString();
            url = parcel.readString();
            licenseUrl = parcel.readString();
            authors = parcel.readString();
            license = parcel.readString();
            year = parcel.readInt();
        }

        public static final Parcelable.Creator<OpenSourceLibrary> CREATOR = new Parcelable.Creator<OpenSourceLibrary>() {
            public OpenSourceLibrary createFromParcel(Parcel source) {
                return new OpenSourceLibrary(source);
            }

            public OpenSourceLibrary[] newArray(int size) {
                return new OpenSourceLibrary[size];
            }
        };
    }

    /**
     * Binds each entry of the activity's libraries list to a row and keeps no copy of its own.
     */
    private final class LibraryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        LibraryAdapter() {
            inflater = LayoutInflater.from(OpenSourceLibrariesActivity.this);
        }

        @Override
        public OpenSourceLibrary getItem(int position) {
            return libraries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return libraries.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered. Otherwise the old row is rebound,
            // which is why every text, listener and image is set again below.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.openSourceLibraryItem, parent, false);
            }

            TextView lib_name = (TextView) convertView.findViewById(ViewIds.libraryName);
            TextView lib_desc = (TextView) convertView.findViewById(ViewIds.libraryDescription);
            ImageView imgRepo = (ImageView) convertView.findViewById(ViewIds.repoImage);
            TextView btnViewLicense = (TextView) convertView.findViewById(ViewIds.viewLicenseButton);
            TextView btnViewUrl = (TextView) convertView.findViewById(ViewIds.viewUrlButton);

            OpenSourceLibrary library = getItem(position);
            lib_name.setText(library.projectName);
            lib_desc.setText(library.describe(getApplicationContext()));
            btnViewLicense.setOnClickListener(new LinkClickListener(library.licenseUrl));
            btnViewUrl.setOnClickListener(new LinkClickListener(library.url));

            bindRepoLink(library, imgRepo);
            loadAvatar(library, imgRepo);
            return convertView;
        }

        /**
         * Tags the image with its library so that a late network reply can tell whether the row
         * still shows that library. With a known avatarUrl the image loads at once. Otherwise the
         * image is cleared, and for github.com project URLs the owner is looked up through the
         * GitHub users API. Every error on that path is swallowed, which leaves the image blank.
         */
        private void loadAvatar(final OpenSourceLibrary library, final ImageView imageRepo) {
            imageRepo.setTag(library);
            if (TextUtils.isEmpty(library.avatarUrl)) {
                imageRepo.setImageDrawable(null);
                if (library.url.startsWith("https://github.com/")) {
                    try {
                        String path = Uri.parse(library.url).getPathSegments().get(0);
                        String apiUrl = "https://api.github.com/users/" + path + "?access_token=YOUR_GITHUB_ACCESS_TOKEN";
                        Request request = new Request.Builder().url(apiUrl).build();
                        HttpCacheClient.request(request, 2, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log2.e(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int imageSizePx = imageRepo.getContext().getResources().getDimensionPixelSize(DimenIds.avatarSize);
                                    // Storing the URL on the library lets later binds of the same
                                    // entry skip the lookup; the s parameter asks for the avatar
                                    // at the row's pixel size.
                                    library.avatarUrl = jsonObject.getString("avatar_url") + "&s=" + imageSizePx;
                                    System.out.println(library.avatarUrl);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The row may have been recycled for another library
                                            // while the request ran, and loading now would put the
                                            // wrong avatar into it.
                                            if (imageRepo.getTag() != library) {
                                                return;
                                            }
                                            Picasso.with(imageRepo.getContext())
                                                   .load(library.avatarUrl)
                                                   .into(imageRepo);
                                        }
                                    });
                                } catch (Exception ignore) {
                                }
                            }
                        });
                    } catch (Exception ignore) {
                    }
                }
            } else {
                Picasso.with(imageRepo.getContext())
                       .load(library.avatarUrl)
                       .into(imageRepo);
            }
        }

        /**
         * The rows themselves are not clickable; the buttons and the image inside each row handle
         * their own clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    static final Pattern githubRepoPattern = Pattern.compile("^(http[s]?://github\\.com/[\\w-]+)/[\\w-]+$");
    static final Pattern githubPagesPattern = Pattern.compile("^http[s]?://([\\w-]+).github.io/.*$");

    /**
     * Makes the image open the owner's GitHub page when the project URL is a repo or Pages URL,
     * and turns clicks off otherwise. setClickable(false) matters because a recycled row can still
     * carry an earlier listener, and a view that is not clickable does not deliver clicks to it.
     */
    private void bindRepoLink(OpenSourceLibrary library, ImageView imgRepo) {
        final String url;
        Matcher githubRepoMatcher = githubRepoPattern.matcher(library.url);
        Matcher githubPagesMatcher = githubPagesPattern.matcher(library.url);
        if (githubRepoMatcher.matches()) {
            url = githubRepoMatcher.group(1);
        } else if (githubPagesMatcher.matches()) {
            String group = githubPagesMatcher.group(1);
            url = "https://github.com/" + group;
        } else {
            imgRepo.setClickable(false);
            return;
        }
        imgRepo.setClickable(true);
        imgRepo.setOnClickListener(new View.OnClickListener() {
            // Logs the call before starting the activity; a null intent is ignored.
            private void safedkStartActivity(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }

            @Override
            public void onClick(View v) {
                // If no app can handle the web intent, the click does nothing.
                try {
                    safedkStartActivity(OpenSourceLibrariesActivity.this, IntentFactory.webIntent(url));
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }

    /**
     * Takes the theme from the activity holder, the same source the tab screen uses for its
     * colors.
     */
    @Override
    public int getThemeResId() {
        return getActivityHolder().getThemeResId();
    }

    /**
     * Opens its URL with ACTION_VIEW. A new instance is made on each bind and holds that row's
     * license URL or project URL.
     */
    private final class LinkClickListener implements View.OnClickListener {
        private final String url;

        LinkClickListener(String url) {
            this.url = url;
        }

        // Logs the call before starting the activity; a null intent is ignored.
        private void safedkStartActivity(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // ActivityNotFoundException is swallowed, so on a device with no handler for the URL
            // the click is ignored.
            try {
                safedkStartActivity(OpenSourceLibrariesActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }
}
