/*
 * Shows a themed list of open-source libraries with avatar images. onCreate restores the list from
 * saved state or loads it from a resource chosen by the intent's "id" extra, then binds
 * LibrariesAdapter to the list view. onCreateView recolours views as they pass through it.
 * loadImage serves avatars from a shared LruCache keyed by avatar. On a miss it starts an
 * ImageTask and tags the ImageView with a DownloadedDrawable holding that task, so a recycled
 * view's stale download can be found and cancelled.
 */
package com.jrummyapps.android.legal.activities;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.android.app.BaseActivity;
import com.jrummyapps.android.app.LayoutResources;
import com.jrummyapps.android.app.ResourceIds;
import com.jrummyapps.android.legal.model.OpenSourceLibrary;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.ThemeStyles;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.ReflectionUtils;
import com.jrummyapps.android.view.ViewUtils;

import java.util.ArrayList;

public class OpenSourceLibrariesActivity extends BaseActivity {

  /**
   * Static so cached bitmaps outlive a configuration change; created lazily by getImageCache and
   * dropped in onDestroy only when the activity is finishing.
   */
  private static LruCache imageCache;
  final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

  static LruCache getImageCache() {
    if (imageCache == null) {
      // an eighth of the maximum memory, in kilobytes
      final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
      // For example, a 64 MB heap gives 65536 KB, so cacheSize is 8192.
      final int cacheSize = maxMemory / 8;
      imageCache = new ImageCache(cacheSize);
    }
    return imageCache;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // isFinishing is false during a rotation, so the cache is kept for the recreated activity.
    if (isFinishing() && imageCache != null) {
      imageCache.evictAll();
      imageCache = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reuses the list stored under "libraries" by onSaveInstanceState, so loadAll is skipped after
    // recreation.
    if (savedInstanceState != null && savedInstanceState.containsKey("libraries")) {
      ArrayList<OpenSourceLibrary> libraries = savedInstanceState.getParcelableArrayList("libraries");
      if (libraries != null) this.libraries.addAll(libraries);
    }

    System.out.println(Integer.toString(DisplayUtils.dpToPx(56f)));

    setContentView(LayoutResources.activity_open_source_libraries);
    g().c(true);
    int openSourceLibrariesId = getIntent().getIntExtra("id", ResourceIds.open_source_libraries);

    // Loads from resources only when nothing was restored, avoiding duplicate entries.
    if (libraries.isEmpty()) {
      libraries.addAll(OpenSourceLibrary.loadAll(this, openSourceLibrariesId));
    }

    ListView listView = (ListView) findById(android.R.id.list);
    listView.setAdapter(new LibrariesAdapter(this));
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public View onCreateView(View view, AttributeSet attrs) {
    // A view can match several branches below; for example, a ListView is both an AbsListView and
    // a ViewGroup and gets both tints.
    if (view instanceof TextView) {
      TextView textView = (TextView) view;

      // checkbox/radio button text
      ColorStateList textColor = textView.getTextColors();
      ThemeManager.tintColorStateList(textColor);
      textView.setTextColor(textColor);

      // buttons
      ThemeManager.tintColorStateList(textView.getBackgroundTintList());
      ThemeManager.tintDrawable(textView.getBackground());
    }

    if (view instanceof AbsListView) {
      ViewUtils.setEdgeGlowColor((AbsListView) view, ThemeManager.getPrimaryColor());
    }

    if (view instanceof ViewGroup) {
      // Framework group widgets expose their background through getBackground; for other groups
      // the mBackground field is read by reflection, and a failure only prints the trace and
      // leaves that background untinted.
      if (view.getClass().getName().startsWith("android.widget")) {
        ThemeManager.tintDrawable(view.getBackground());
      } else {
        // other view groups: read the background field through reflection
        try {
          Drawable background = (Drawable) ReflectionUtils.getFieldValue(view, "mBackground");
          ThemeManager.tintDrawable(background);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    if (view instanceof CardView) {
      ((CardView) view).setCardBackgroundColor(ThemeManager.getCardBackgroundColor(getThemeStyle()));
    }

    return view;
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
    // The key must match the one checked in onCreate.
    outState.putParcelableArrayList("libraries", libraries);
  }

  @Override
  public int getThemeId() {
    return ThemeStyles.getThemeId();
  }

  private void loadImage(OpenSourceLibrary library, ImageView imageView) {

    // A cached bitmap for the avatar key ends the method without starting any download.
    boolean byCacheImage = false;
    if (!TextUtils.isEmpty(library.avatar)) {
      final Bitmap bitmap = (Bitmap) getImageCache().get(library.avatar);
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
        byCacheImage = true;
      }
    }
    if (byCacheImage) return;

    // Downloads only for GitHub URLs or when an avatar is set; otherwise the image is cleared so a
    // recycled row does not keep the previous library's picture.
    if (library.url.startsWith("https://github.com") || !TextUtils.isEmpty(library.avatar)) {
      if (shouldLoadImage(library, imageView)) {
        final ImageTask task = new ImageTask(this, imageView);
        // The placeholder carries the task, which lets getImageTask later find the download that
        // owns this view.
        final DownloadedDrawable drawable = new DownloadedDrawable(getResources(), null, task);
        imageView.setImageDrawable(drawable);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, library);
      }
    } else {
      imageView.setImageBitmap(null);
    }
  }

  /**
   * Returns false when the view's task is already for the same library, matched by avatar or by
   * url when the avatar is empty; otherwise it cancels that task and returns true. For example,
   * when a view recycled from library A is rebound to B, A's download is cancelled and B's starts.
   */
  private boolean shouldLoadImage(OpenSourceLibrary library, ImageView imageView) {
    final ImageTask imageTask = getImageTask(imageView);
    if (imageTask != null) {
      final OpenSourceLibrary linkedLibrary = imageTask.library;
      if (linkedLibrary != null) {
        if (TextUtils.isEmpty(library.avatar)
            ? TextUtils.equals(linkedLibrary.url, library.url)
            : TextUtils.equals(linkedLibrary.avatar, library.avatar)) {
          return false;
        }
      }
      imageTask.cancel(true);
    }
    return true;
  }

  /**
   * Returns null when the view shows anything other than a DownloadedDrawable, such as a bitmap
   * taken from the cache.
   */
  private ImageTask getImageTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof DownloadedDrawable) {
        DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
        return downloadedDrawable.getTask();
      }
    }
    return null;
  }
}
