/*
 * Shows a file's properties as pages of a MaterialViewPager, with a decorative header image behind
 * them. onCreate reads the file from the launching intent and builds the ordered list of page row
 * IDs from the file's type, location and contents. It hands that list to FileInfoPagerAdapter and
 * then calls loadBackground. EventBus results from FileCountTask drop the count pages for folders
 * with zero files and turn large pictures inside the folder into a slideshow driven by a Handler
 * every 15 seconds. RootCommandResult events refresh the first page. The options menu opens the
 * file picker or copies the file's name or path to the clipboard, and the image list and slideshow
 * index survive recreation through the saved state.
 */
package com.jrummyapps.android.fileproperties.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.anim.Animations;
import app.res.LayoutIds;
import app.res.LayoutIds2;
import app.res.ShapeIcons;
import app.res.StringResources;
import app.res.IconIds;
import app.res.ViewIds;
import app.res.background.BackgroundSource;
import app.res.pager.FileInfoPagerAdapter;
import app.theme.ActivityHolder;
import app.util.ByteUtils;
import app.util.ColorUtils2;
import app.util.ImageUtils;
import app.util.Log2;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.tasks.BaseRootTask;
import com.jrummyapps.android.fileproperties.tasks.FileCountTask;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.IntentFiles;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.filepicker.FilePickerDialog;
import com.jrummyapps.android.materialviewpager.MaterialViewPager;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.storage.StorageChecks;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePropertiesActivity extends RadiantAppCompatActivity implements MaterialViewPager.OnScrollListener {

  /**
   * Created while the activity is being built on the main thread, so slideshowTask runs on that
   * thread. onDestroy removes any post that is still pending.
   */
  private final Handler handler = new Handler();

  private MaterialViewPager viewPager;
  ImageView accentImage;
  KenBurnsView backgroundView;
  private LocalFile file;
  /**
   * Index of the next slideshow image in images. showNextBackground wraps it back to 0, and it is
   * saved under the key image-location.
   */
  private int imageIndex;
  /**
   * Candidate slideshow pictures. On recreation they are replaced by the saved list, and each
   * FileCountResult clears and refills them.
   */
  private ArrayList<LocalFile> images = new ArrayList<>();
  /**
   * Ordered IDs of the property pages. onEvent removes entries from this list and then notifies
   * the adapter that received it in onCreate.
   */
  private List<Integer> rowIds = new LinkedList<>();

  /**
   * Puts plain text on the clipboard and confirms with a Snackbar anchored to the pager. If
   * building or styling the Snackbar throws, it shows a toast instead.
   */
  private void copyToClipboard(String label, String text) {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText(label, text);
    clipboardManager.setPrimaryClip(clip);

    try {
      Snackbar snackbar = Snackbar.make(viewPager.getViewPager(), StringResources.copied_to_clipboard, Snackbar.LENGTH_LONG);
      // If the text view is not found, setTextColor throws a NullPointerException, and the catch
      // below turns that into the toast.
      TextView tv = (TextView) snackbar.getView().findViewById(ViewIds.snackbar_text);
      tv.setTextColor(Color.WHITE);
      snackbar.show();
    } catch (Exception e) {
      ToastUtil.showToastResId(StringResources.copied_to_clipboard);
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends Fragment> T findFragmentAt(FragmentManager fm, ViewPager container, int position) {
    // Rebuilds the tag format FragmentPagerAdapter gives its fragments. For example, a pager with
    // ID 7 at position 0 gives android:switcher:7:0. Locale.US keeps the digits ASCII. The result
    // is null when no fragment was added under that tag.
    String frag_tag = String.format(Locale.US, "android:switcher:%d:%d", container.getId(), position);
    return (T) fm.findFragmentByTag(frag_tag);
  }

  private void loadBackground() {

    // When a slideshow list already exists, for example one restored from saved state, it is
    // resumed instead of loading a single header image.
    if (images.size() > 0) {
      showNextBackground();
      return;
    }

    @SuppressLint("MissingPermission")
    Drawable placeHolderDrawable;

    // retrieve the system wallpaper for use as a backup background
    try {
      placeHolderDrawable = WallpaperManager.getInstance(this).getDrawable();
    } catch (Exception e) {
      // fall back to the bundled background; a missing wallpaper permission is not logged
      placeHolderDrawable = ContextCompat.getDrawable(this, ShapeIcons.HEADER_BACKGROUND);
      if (!(e instanceof SecurityException)) {
        Log2.e(e);
      }
    }

    // folders only get the placeholder until pictures inside are found
    if (file.isDirectory()) {
      backgroundView.setImageDrawable(placeHolderDrawable);
      return;
    }

    Picasso picasso = Picasso.with(this);
    FileType fileType = file.getType();

    if (fileType == FileType.BITMAP) {
      // Only pictures whose reported width and height are both at least 500 become the full
      // background. An 800x400 image fails the check and falls through to the accent image and the
      // header choice below.
      int[] imageSize = ImageUtils.getImageSize(file.path);
      if (imageSize[0] >= 500 && imageSize[1] >= 500) {

        // On error the wallpaper placeholder is shown. On success the accent image is faded out so
        // it does not cover the picture.
        picasso.load(file)
               .centerCrop()
               .fit()
               .error(placeHolderDrawable)
               .into(backgroundView, new Callback() {
                 @Override
                 public void onSuccess() {
                   ImageView target = backgroundView;
                   ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha()).setDuration(400);
                   animator.setInterpolator(new AccelerateInterpolator());
                   animator.start();
                   Animations.FADE_OUT.builder().playOn(accentImage);
                 }

                 @Override
                 public void onError() {}
               });
        // Returning here keeps the network or bundled header below from replacing the picture.
        return;
      }
    }

    // Smaller bitmaps and audio, video and APK files are handed to Picasso as the accent image.
    // The header background is still chosen after this.
    if (fileType == FileType.AUDIO || fileType == FileType.BITMAP ||
        fileType == FileType.VIDEO || fileType == FileType.APK) {
      picasso.load(file)
             .centerCrop()
             .fit()
             .into(accentImage);
    }

    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

    // A random remote background is fetched only on a connected Wi-Fi network. Offline or on other
    // networks, the bundled header is loaded instead.
    if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      BackgroundSource[] values = BackgroundSource.values();
      BackgroundSource backgroundSource = values[new Random().nextInt(values.length)];
      // The requested size is the smaller of 1440 and the screen width, so a screen 1080 pixels
      // wide requests 1080x1080.
      int maxSize = Math.min(1440, ScreenUtil.getScreenWidth());
      picasso.load(backgroundSource.buildUrl(BackgroundSource.getApiKey(), maxSize, maxSize))
             .centerCrop()
             .fit()
             .error(placeHolderDrawable)
             .into(backgroundView, new Callback() {
               @Override
               public void onSuccess() {
                 // The network load can finish after the user has left, so nothing is done once
                 // the activity is finishing.
                 if (isFinishing()) return;
                 ImageView target = backgroundView;
                 ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha())
                                                         .setDuration(400);
                 animator.setInterpolator(new AccelerateInterpolator());
                 animator.start();
               }

               @Override
               public void onError() {}
             });
    } else {
      picasso.load(ShapeIcons.HEADER_BACKGROUND)
             .error(placeHolderDrawable)
             .into(backgroundView, new Callback() {
               @Override
               public void onSuccess() {
                 ImageView target = backgroundView;
                 ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha())
                                                         .setDuration(400);
                 animator.setInterpolator(new AccelerateInterpolator());
                 animator.start();
               }

               @Override
               public void onError() {}
             });
    }
  }

  private final Runnable slideshowTask = new Runnable() {
    @Override
    public void run() {
      showNextBackground();
    }
  };

  /**
   * Needs images to be non-empty, which callers check first. It shows images[imageIndex]. When
   * there is more than one image, it advances the index and reposts itself after 15 seconds,
   * whereas a single image is shown once with no timer. An index past the end restarts at 0: with
   * 3 images, index 3 shows image 0.
   */
  void showNextBackground() {
    if (imageIndex >= images.size()) {
      imageIndex = 0;
    }

    // Uses the same wallpaper-or-bundled fallback as loadBackground, here as the error image.
    Drawable drawable;
    try {
      drawable = WallpaperManager.getInstance(this).getDrawable();
    } catch (Exception e) {
      drawable = ContextCompat.getDrawable(this, ShapeIcons.HEADER_BACKGROUND);
    }

    // noFade and noPlaceholder keep the current slide visible until the next one is drawn.
    Picasso.with(this)
           .load(images.get(imageIndex))
           .centerCrop()
           .fit()
           .error(drawable)
           .noFade()
           .noPlaceholder()
           .into(backgroundView);

    if (images.size() > 1) {
      imageIndex++;
      handler.postDelayed(slideshowTask, 15000);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration happens before the null-file check. The early finish below still leads to
    // onDestroy, which unregisters.
    EventBus.getDefault().register(this);
    setContentView(LayoutIds.FILE_PROPERTIES);

    // Restores the slideshow state so that loadBackground resumes the slideshow instead of
    // starting over.
    if (savedInstanceState != null) {
      imageIndex = savedInstanceState.getInt("image-location", 0);
      images = savedInstanceState.getParcelableArrayList("images");
    }

    file = IntentFiles.fromIntent(getIntent());

    if (file == null) {
      Log2.e(new NullPointerException("Error loading file from intent"));
      ToastUtil.showToast("Error loading file");
      finish();
      return;
    }

    // The APK info page comes first, and only when the package manager can parse the archive.
    if (file.getType() == FileType.APK && getPackageManager().getPackageArchiveInfo(file.path, 0) != null) {
      rowIds.add(StringResources.ROW_APK_INFO);
    }

    // Each page is added in display order. For a parsable APK that is not on the SD card, the
    // pages are APK info, general, storage, then file size.
    rowIds.add(StringResources.ROW_GENERAL);

    // Permissions can be changed off the SD card only.
    if (!StorageChecks.isSdCard(file)) {
      rowIds.add(StringResources.ROW_STORAGE);
    }

    if (file.isFile()) {
      rowIds.add(StringResources.ROW_FILE_SIZE);
    }

    // Count pages are added only for folders whose listing is not empty. onEvent removes them
    // again if the count task reports zero files.
    if (file.isDirectory() && !ByteUtils.isEmpty(file.list())) {
      rowIds.add(StringResources.ROW_ITEM_COUNT);
      rowIds.add(StringResources.ROW_SUBFOLDER_COUNT);
    }

    viewPager = (MaterialViewPager) findView(ViewIds.MATERIAL_VIEW_PAGER);
    accentImage = (ImageView) findView(ViewIds.ACCENT_IMAGE);
    backgroundView = (KenBurnsView) findView(ViewIds.BACKGROUND_IMAGE);

    setSupportActionBar(viewPager.getToolbar());

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setHomeButtonEnabled(true);
      // mutate() lets the white tint change this toolbar's icon without altering other users of
      // the same drawable.
      Drawable upArrow = viewPager.getToolbar().getNavigationIcon().mutate();
      upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
      // Storage roots and storage directories are titled with their storage label instead of the
      // file name.
      actionBar.setTitle(!StorageChecks.isStorageRoot(file) && !StorageChecks.isStorageDirectory(file) ? file.name : StorageChecks.getStorageLabel(file));
      // 0xffffff has zero alpha, so the title starts transparent until onScrolled or the light-bar
      // branch below sets its color.
      viewPager.getToolbar().setTitleTextColor(0xffffff);
    }

    // Sets the pager adapter that provides the pages to this ViewPager
    FileInfoPagerAdapter adapter = new FileInfoPagerAdapter(getSupportFragmentManager(), rowIds, file);
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("description")) {
      adapter.setDescription(getIntent().getStringExtra("description"));
    }
    viewPager.getViewPager().setAdapter(adapter);
    // Keeps up to three pages on each side of the current one alive. With four pages, every
    // position keeps all of them created, including page 0, which the RootCommandResult handler
    // looks up.
    viewPager.getViewPager().setOffscreenPageLimit(3);

    viewPager.getPagerTitleStrip().setViewPager(viewPager.getViewPager());
    viewPager.setOnScrollListener(this);

    // Light action bars get opaque black for the tabs, the indicator and the title.
    if (getActivityHolder().isLightActionBar()) {
      viewPager.getPagerTitleStrip().setTextColor(Color.BLACK);
      viewPager.getPagerTitleStrip().setIndicatorColor(Color.BLACK);
      viewPager.getToolbar().setTitleTextColor(Color.BLACK);
    }

    loadBackground();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(LayoutIds2.MENU_FILE_PROPERTIES, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels a pending slide so the Runnable never runs after the activity is destroyed.
    handler.removeCallbacks(slideshowTask);
    ScrollPagerHelper.detach(this);
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread because it edits rowIds, the adapter and the background view.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileCountTask.FileCountResult result) {
    // Both count pages are removed when the task found zero files. The contains check avoids
    // refreshing the adapter when neither page is present.
    if (result.fileCount == 0) {
      if (rowIds.contains(StringResources.ROW_ITEM_COUNT) || rowIds.contains(StringResources.ROW_SUBFOLDER_COUNT)) {
        // The cast to Object selects List.remove(Object), so the ID is removed by value instead of
        // being treated as an index.
        rowIds.remove((Object) StringResources.ROW_ITEM_COUNT);
        rowIds.remove((Object) StringResources.ROW_SUBFOLDER_COUNT);
        viewPager.getViewPager().getAdapter().notifyDataSetChanged();
      }
    }

    // Image backgrounds
    handler.removeCallbacks(slideshowTask);
    // Any running slideshow is stopped first, so no pending post uses an index into the list being
    // rebuilt.
    images.clear();
    for (LocalFile file : result.files) {
      if (file.isFile()) {
        FileType type = file.getType();
        // Only regular files of bitmap or camera type larger than 307200 bytes (300 KiB) qualify.
        if ((type == FileType.BITMAP || type == FileType.CAMERA) && file.length() > 307200L) {
          images.add(file);
        }
      }
    }

    if (images.size() > 0) {
      FileComparator.sort(images, 5, false);
      // Only the first image after sorting decides whether the slideshow starts: it must be at
      // least 500 by 500. imageIndex keeps its value, and showNextBackground wraps it if it is out
      // of range.
      int[] imageSize = ImageUtils.getImageSize(images.get(0).path);
      if (imageSize[0] >= 500 && imageSize[1] >= 500) {
        showNextBackground();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BaseRootTask.RootCommandResult result) {
    // Only results for this activity's file matter, and only the page at position 0 is refreshed,
    // when it holds a FilePropertiesFragment.
    if (file.equals(result.file)) {
      Fragment fragment = findFragmentAt(getSupportFragmentManager(), viewPager.getViewPager(), 0);
      if (fragment instanceof FilePropertiesFragment) {
        ((FilePropertiesFragment) fragment).refresh();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
    } else if (id == ViewIds.MENU_OPEN_AS) {
      // Open-as shows the picker with sheet view 1, while open-with uses the picker's default
      // view.
      FilePickerDialog.newBuilder(file).setSheetView(1).show(this);
    } else if (id == ViewIds.MENU_OPEN_WITH) {
      FilePickerDialog.newBuilder(file).show(this);
    } else if (id == ViewIds.MENU_COPY_NAME) {
      copyToClipboard("filename", file.getName());
    } else if (id == ViewIds.MENU_COPY_PATH) {
      copyToClipboard("path", file.getAbsolutePath());
    } else {
      // Unhandled items return the superclass result. Every branch above returns true.
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the slideshow position and list under the same keys that onCreate reads back.
    outState.putInt("image-location", imageIndex);
    outState.putParcelableArrayList("images", images);
  }

  @Override
  public void onScrolled(View view, float fraction) {
    // The title color is recomputed on every scroll from the tab indicator color and the scroll
    // fraction, which replaces the transparent start color set in onCreate.
    int color = viewPager.getPagerTitleStrip().getIndicatorColor();
    viewPager.getToolbar().setTitleTextColor(ColorUtils2.withAlpha(color, fraction));
  }

  @Override
  public int getThemeResId() {
    // Dark mode always gets one theme. Otherwise the choice depends on whether the primary color
    // is translucent.
    if (getActivityHolder().getMode() == ActivityHolder.Mode.DARK) {
      return IconIds.APK_ICON;
    }
    return ActivityHolder.isTranslucent(getActivityHolder().getPrimaryColor()) ? IconIds.DATABASE_ICON : IconIds.SOURCE_ICON;
  }
}
