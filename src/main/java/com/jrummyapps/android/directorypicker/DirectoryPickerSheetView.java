/*
 * Lists the subdirectories of a directory, lets the user step into them or go up through a ".."
 * row, and reports a choice, a home request or a cancel through DirectoryPickerListener. Each
 * navigation runs loadDirectory. It saves the outgoing directory's scroll position on the main
 * thread, then lists and sorts subdirectories on the AsyncTask thread pool, then shows the list
 * with a labeled path and restores any saved position. currentDir is shared by these steps: the
 * background step assigns it, and the buttons, item clicks, event handler and path display read
 * it. A DirectoryChangedEvent creates a named subdirectory of currentDir and opens it.
 */
package com.jrummyapps.android.directorypicker;

import static com.jrummyapps.android.storage.StorageChecks.getStorageLabel;
import static com.jrummyapps.android.storage.StorageChecks.isExternalStorageRoot;
import static com.jrummyapps.android.storage.StorageChecks.isOnExternalStorage;
import static com.jrummyapps.android.storage.StorageChecks.isOnSecondaryStorage;
import static com.jrummyapps.android.storage.StorageChecks.isOnTertiaryStorage;
import static com.jrummyapps.android.storage.StorageChecks.isSecondaryStorageRoot;
import static com.jrummyapps.android.storage.StorageChecks.isTertiaryStorageRoot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.icon.FileIconProvider;
import app.permission.PermissionManager;
import app.ui.holder.CachedViewFinder;
import app.ui.holder.ViewFinder;
import app.util.ContextUtil;

import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class DirectoryPickerSheetView extends FrameLayout {

  /**
   * Maps a directory path to its first visible list position and the top offset of the first
   * child, saved when the user leaves that directory.
   */
  final HashMap<String, Integer[]> scrollPositions = new HashMap<>();
  final DirectoryAdapter adapter;
  final JazzyListView listView;
  final TextView pathView;
  final FileIconProvider iconProvider;
  final DirectoryPickerListener listener;
  /**
   * Null until the first load's background step runs. It is assigned on a worker thread and read
   * on the main thread.
   */
  LocalFile currentDir;

  public DirectoryPickerSheetView(Context context, @NonNull DirectoryPickerListener listener,
                                  @NonNull LocalFile dir, @NonNull FileIconProvider iconProvider) {
    super(context);

    this.iconProvider = iconProvider;
    this.listener = listener;

    View.inflate(context, Layouts.directory_picker_sheet, this);
    listView = (JazzyListView) findViewById(android.R.id.list);
    pathView = (TextView) findViewById(Ids.text);
    ImageButton homeButton = (ImageButton) findViewById(Ids.home_button);
    Button cancelButton = (Button) findViewById(Ids.cancel_button);
    Button selectButton = (Button) findViewById(Ids.select_button);
    adapter = new DirectoryAdapter(iconProvider);

    homeButton.setColorFilter(ContextUtil.getCurrentActivityHolder().getIconColor());
    homeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onHomeRequested(currentDir);
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCancel();
      }
    });
    selectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onDirectorySelected(currentDir);
      }
    });
    homeButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The long press shows the button's label as a toast placed from the button's center on
        // screen.
        int[] pos = new int[2];
        Rect frame = new Rect();
        v.getLocationOnScreen(pos);
        v.getWindowVisibleDisplayFrame(frame);
        Context context = getContext();
        int width = v.getWidth();
        int height = v.getHeight();
        int midy = pos[1] + height / 2;
        int midx = pos[0] + width / 2;
        // In left-to-right layouts, Gravity.END offsets are measured from the right edge, so the x
        // center becomes a distance from the right. For example, on a 1080 px screen a center at
        // 100 becomes 980.
        if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_LTR) {
          int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
          midx = screenWidth - midx;
        }
        Toast cheatSheet = Toast.makeText(context, getContext().getString(Strings.home_button_label),
            Toast.LENGTH_SHORT);
        // When the button's center lies within the visible frame height, the toast goes just below
        // the button, at the button's screen bottom minus the frame top. For example, top 200,
        // height 48 and frame top 24 give 224. Otherwise the toast is centered at the bottom and
        // raised by the button height.
        if (midy < frame.height()) {
          cheatSheet.setGravity(Gravity.TOP | Gravity.END, midx, pos[1] + height - frame.top);
        } else {
          cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        cheatSheet.show();
        // Returning true consumes the long press, so no click follows.
        return true;
      }
    });

    // Loading starts here, but rows appear only once onAttachedToWindow sets the adapter.
    loadDirectory(dir);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalFile file = adapter.getItem(position);
        // The ".." row is built as a child of the current directory, so its parent is the current
        // directory and the grandparent is the one to open. For example, /a/b/.. gives /a/b and
        // then /a. When that grandparent is null, "/" is opened.
        if (file.getName().equals("..")) {
          file = file.getParentFile().getParentFile();
          if (file == null) {
            file = new LocalFile("/");
          }
        }
        loadDirectory(file);
      }
    });
  }

  void loadDirectory(LocalFile dir) {
    new AsyncTask<LocalFile, Void, List<LocalFile>>() {

      @Override
      protected void onPreExecute() {
        // Skipped on the first load, when no directory is shown yet. Otherwise the position is
        // stored under the outgoing path before doInBackground replaces currentDir, and the list
        // stays hidden until the new contents are posted.
        if (currentDir != null) {
          // save scroll position
          Integer[] scrollPos = new Integer[2];
          scrollPos[0] = listView.getFirstVisiblePosition();
          // The offset is recorded only when more than one child is laid out, and is 0 otherwise.
          scrollPos[1] = listView.getChildCount() > 1 ? listView.getChildAt(0).getTop() : 0;
          scrollPositions.put(currentDir.path, scrollPos);
          listView.setVisibility(INVISIBLE);
        }
      }

      @Override
      protected List<LocalFile> doInBackground(LocalFile... params) {
        currentDir = params[0];
        final LocalFile dir = new LocalFile(currentDir);

        // Paths at or under the external storage root trigger a silent write-permission request
        // before listing.
        if (isExternalStorageRoot(dir) || isOnExternalStorage(dir)) {
          PermissionManager.getInstance().requestSilently(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        final List<LocalFile> items = new ArrayList<>();
        final LocalFile[] dirFiles = dir.listFiles();

        // A null listing contributes no entries, and plain files are dropped so only directories
        // remain.
        if (dirFiles != null) {
          for (LocalFile file : dirFiles) {
            if (file.isDirectory()) {
              items.add(file);
            }
          }
        }

        FileComparator.sort(items, 0, true);

        // Inserted after sorting so ".." stays on top. A directory with no parent gets no ".."
        // row.
        if (dir.getParent() != null) {
          items.add(0, new LocalFile(dir, ".."));
        }

        return items;
      }

      // A storage root shows only its label, and a directory below one has the root's path prefix
      // replaced by that label. For example, a root /storage/x labeled L turns /storage/x/Music
      // into L/Music. External storage is tried first, then secondary, then tertiary, and the
      // plain absolute path is the fallback when no matching root is found.
      String displayPath() {
        String path = currentDir.getAbsolutePath();

        if (isExternalStorageRoot(currentDir) || isSecondaryStorageRoot(currentDir)
            || isTertiaryStorageRoot(currentDir)) {
          return getStorageLabel(currentDir);
        } else if (isOnExternalStorage(currentDir)) {
          File parent = currentDir.getParentFile();
          while (parent != null) {
            if (isExternalStorageRoot(parent)) {
              String replace = getStorageLabel(parent);
              return replace + path.substring(parent.getAbsolutePath().length());
            }
            parent = parent.getParentFile();
          }
        }

        if (isOnSecondaryStorage(currentDir)) {
          File parent = currentDir.getParentFile();
          while (parent != null) {
            if (isSecondaryStorageRoot(parent)) {
              String replace = getStorageLabel(parent);
              return replace + path.substring(parent.getAbsolutePath().length());
            }
            parent = parent.getParentFile();
          }
        }

        if (isOnTertiaryStorage(currentDir)) {
          File parent = currentDir.getParentFile();
          while (parent != null) {
            if (isTertiaryStorageRoot(parent)) {
              String replace = getStorageLabel(parent);
              return replace + path.substring(parent.getAbsolutePath().length());
            }
            parent = parent.getParentFile();
          }
        }

        return path;
      }

      @Override
      protected void onPostExecute(List<LocalFile> files) {
        pathView.setText(displayPath());
        adapter.replaceItems(files);

        // Posted so the selection runs from the list's message queue after the data change. A
        // directory not opened before starts at the top, and the list is made visible again either
        // way.
        listView.post(new Runnable() {
          @Override
          public void run() {
            Integer[] scrollPos = scrollPositions.get(currentDir.path);
            if (scrollPos != null) {
              // Only the saved first visible position is applied.
              listView.setSelection(scrollPos[0]);
            } else {
              listView.setSelection(0);
            }
            listView.setVisibility(VISIBLE);
          }
        });
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The list has no adapter until the view is attached to a window.
    listView.setAdapter(adapter);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryEvents.DirectoryChangedEvent event) {
    // The new directory is a child of currentDir, named by the event. It is created off the main
    // thread and opened only if ensureDirectory reports success; otherwise the screen stays as it
    // is.
    final LocalFile file = new LocalFile(currentDir, event.directoryName);

    new AsyncTask<LocalFile, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(LocalFile... params) {
        return FileOperations.ensureDirectory(params[0]);
      }

      @Override
      protected void onPostExecute(Boolean success) {
        if (success) {
          loadDirectory(file);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
  }

  /**
   * Backs the list with its own list of the loaded entries, and item ids are simply positions.
   */
  static final class DirectoryAdapter extends BaseAdapter {

    private final FileIconProvider iconProvider;
    private final List<LocalFile> items = new ArrayList<>();

    DirectoryAdapter(FileIconProvider iconProvider) {
      this.iconProvider = iconProvider;
    }

    /**
     * Refills the same list and notifies the view, so one adapter instance serves every directory.
     */
    private void replaceItems(List<LocalFile> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }

    @Override
    public LocalFile getItem(int position) {
      return items.get(position);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LocalFile file = items.get(position);
      ViewFinder viewHolder;
      // Icon and tint are set only when a row is first inflated; a recycled row gets only its name
      // updated.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(Layouts.directory_item, parent, false);
        viewHolder = new CachedViewFinder(convertView);
        ImageView imageView = viewHolder.findImageView(Ids.icon);
        imageView.setImageResource(Drawables.directory_placeholder);
        imageView.setImageDrawable(iconProvider.getIcon(file));
        imageView.setColorFilter(ContextUtil.getCurrentActivityHolder().getIconColor());
      } else {
        // Recycled rows get their view finder back from the view tag.
        viewHolder = (CachedViewFinder) convertView.getTag();
      }

      viewHolder.setText(Ids.text, file.getName());
      return convertView;
    }

  }

  /**
   * Callbacks for the three buttons. Select and home pass currentDir as it is at click time.
   */
  public interface DirectoryPickerListener {

    void onDirectorySelected(LocalFile dir);

    void onHomeRequested(LocalFile currentDir);

    void onCancel();
  }

}
