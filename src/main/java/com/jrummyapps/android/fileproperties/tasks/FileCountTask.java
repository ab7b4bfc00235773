/*
 * Walks a directory tree on a background thread, counting files and folders and summing the sizes
 * of the files it keeps, then posts a snapshot of the totals to the EventBus. The recursive
 * countFiles passes each kept file to a listener that adds its size, stores it and arms a delayed
 * progress post. The scheduled flag allows only one pending post at a time, so progress goes out
 * at most once per updateDelay. The counters are shared between the worker thread and the
 * Handler's thread, which is why they are volatile.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.StorageChecks;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileCountTask extends AsyncTask<Void, FileCountTask.FileCountProgress, FileCountTask.FileCountResult> {

  /**
   * A directory whose exact path is in this set is skipped entirely: it is neither entered nor
   * counted.
   */
  private static final Set<String> ignoredPaths = new HashSet<>();

  static {
    ignoredPaths.add("/data/media");
  }

  final LocalFile root;
  final boolean canonicalOnly;
  final long updateDelay;
  final List<LocalFile> files = new ArrayList<>();
  /**
   * Bound to the looper of the thread that constructs the task, and progressRunnable runs on that
   * thread.
   */
  final Handler handler = new Handler();

  volatile int fileCount;
  volatile int dirCount;
  volatile long totalSize;
  volatile boolean scheduled;

  /**
   * Interface definition for a file listener.
   */
  private interface FileListener {
    void onFile(LocalFile f);
  }

  public FileCountTask(LocalFile root) {
    // The default gap between progress posts is 400 ms.
    this(root, 400);
  }

  public FileCountTask(LocalFile root, long updateDelay) {
    // On emulated storage, only files whose path equals their canonical path are sized and listed,
    // so a file reachable through another path is summed once.
    this.canonicalOnly = StorageChecks.isEmulatedStorage(root);
    this.root = root;
    this.updateDelay = updateDelay;
  }

  /**
   * Count the number of files and folders inside the given parent and notify the specified file
   * listener.
   *
   * @param parent   The parent directory.
   * @param listener The file listener.
   */
  private void countFiles(LocalFile parent, FileListener listener) {
    final LocalFile[] files = parent.listFiles();

    // A null listing ends this branch quietly. Cancellation is checked once per directory, so a
    // cancel takes effect at the next directory listed.
    if (isCancelled() || files == null) {
      return;
    }

    for (LocalFile file : files) {
      if (file.isDirectory()) {
        if (ignoredPaths.contains(file.path)) {
          continue;
        }
        countFiles(file, listener);
        dirCount++;
      } else {
        // Counted before the canonical check, so fileCount also includes files left out of files
        // and totalSize.
        fileCount++;
        if (canonicalOnly && !file.path.equals(file.getCanonicalPath())) {
          continue;
        }
        listener.onFile(file);
      }
    }
  }

  @Override
  protected FileCountResult doInBackground(Void... contents) {
    countFiles(root, new FileListener() {
      @Override public void onFile(LocalFile f) {
        totalSize += f.length();
        files.add(f);
        if (!scheduled) {
          scheduled = true;
          handler.postDelayed(progressRunnable, updateDelay);
        }
      }
    });
    // Drops any pending progress post so none arrives after the result.
    handler.removeCallbacks(progressRunnable);
    // The result keeps a reference to this task's files list rather than a copy.
    return new FileCountResult(this);
  }

  @Override
  protected void onProgressUpdate(FileCountProgress... values) {
    EventBus.getDefault().post(values[0]);
  }

  @Override
  protected void onPostExecute(FileCountResult result) {
    EventBus.getDefault().post(result);
  }

  final Runnable progressRunnable = new Runnable() {
    @Override public void run() {
      if (!isCancelled()) {
        onProgressUpdate(new FileCountProgress(FileCountTask.this));
        // The flag is reset only after a post, so after a cancel it stays true and no further
        // progress is scheduled.
        scheduled = false;
      }
    }
  };

  public static final class FileCountResult {
    public final LocalFile root;
    public final List<LocalFile> files;
    public final long totalSize;
    public final int fileCount;
    public final int dirCount;

    FileCountResult(FileCountTask fileCountTask) {
      this.root = fileCountTask.root;
      this.files = fileCountTask.files;
      this.totalSize = fileCountTask.totalSize;
      this.dirCount = fileCountTask.dirCount;
      this.fileCount = fileCountTask.fileCount;
    }
  }

  public static final class FileCountProgress {
    public final LocalFile file;
    public final long totalSize;
    public final int fileCount;
    public final int dirCount;

    private FileCountProgress(FileCountTask fileCountTask) {
      this.file = fileCountTask.root;
      this.totalSize = fileCountTask.totalSize;
      this.dirCount = fileCountTask.dirCount;
      this.fileCount = fileCountTask.fileCount;
    }
  }
}
