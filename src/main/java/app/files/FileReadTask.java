/*
 * Reads a local file into memory off the main thread and reports start, progress and outcome as
 * EventBus events. doInBackground first tries a plain read through readBytes, which also detects
 * the charset and publishes percentage progress. If the file is unreadable or that read throws an
 * IOException, it falls back to readWithRoot. The encoding, fileSize and error fields are filled
 * on the worker thread and copied into a ReadResult in onPostExecute, after the StartEvent and any
 * ProgressEvent posts.
 */
package app.files;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import org.mozilla.universalchardet.UniversalDetector;
import app.root.RootUtils;
import app.util.FileStreams;
import app.util.IoUtils;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class FileReadTask extends AsyncTask<Void, Integer, ByteArrayOutputStream> {

  final LocalFile file;

  /**
   * Stays null when no plain read ran, in which case onPostExecute substitutes UTF-8.
   */
  String encoding;

  /**
   * Bytes from file.length() on a plain read, but the character count of the shell output on the
   * command fallback; used as the progress denominator.
   */
  long fileSize;

  Throwable error;

  private FileReadTask(@NonNull LocalFile file) {
    this.file = file;
  }

  @NonNull
  public static String detectEncoding(File file) {
    FileInputStream fis = null;
    String detected = null;
    try {
      fis = new FileInputStream(file);
      UniversalDetector detector = new UniversalDetector(null);

      int read;
      byte[] bytes = new byte[4096];

      while ((read = fis.read(bytes)) > 0 && !detector.isDone()) {
        detector.handleData(bytes, 0, read);
      }

      detector.dataEnd();
      detected = detector.getDetectedCharset();

    } catch (IOException ignore) {
    } finally {
      IoUtils.closeQuietly(fis);
    }

    if (detected == null) {
      detected = Charset.defaultCharset().name();
    }

    return detected;
  }

  /**
   * Scans at most 10240 bytes; tab, line feed, form feed, carriage return, printable ASCII, bytes
   * 0xA0..0xEE and pairs whose total lies in 11822..50111 are not counted. For 200 bytes thresh is
   * 10, so 11 counted bytes mean binary; below 20 bytes thresh is 0 and one suffices.
   */
  public static boolean isBinary(byte[] data) {
    int count = 0;
    int max = Math.min(10240, data.length);
    long thresh = max * 5 / 100; // 5%
    int mult = 0;
    for (int i = 0; i < max; i++) {
      int b = data[i] & 0xFF;
      // previous byte in the high bits, current byte in the low bits
      int total = mult + b;
      mult = b << 8;
      if (b != 0x09 && b != 0x0A && b != 0x0C && b != 0x0D && (b < 0x20 || b > 0x7E)) {
        if (!(b >= 0xA0 && b <= 0xEE)) {
          if (!(total >= 11822 && total <= 50111)) {
            count++;
          }
        }
      }
    }
    return count > thresh;
  }

  /**
   * Grants read and write to owner, group and others in the symbolic string, leaving index 0 and
   * execute positions untouched; needs at least nine characters and returns whether chmod
   * succeeded.
   */
  public static boolean applyReadPermission(LocalFile file, FilePermission permission) {
    StringBuilder string = new StringBuilder(permission.permissions);
    for (int i : new int[] { 1, 4, 7 }) {
      // set read permissions for user owner/group/others
      string.setCharAt(i, 'r');
    }
    for (int i : new int[] { 2, 5, 8 }) {
      // set write permissions for user owner/group/others
      string.setCharAt(i, 'w');
    }
    return UnixCommands.changeModeNonRecursive(
        FilePermission.symbolicToOctal(string.toString()), file);
  }

  public static void execute(@NonNull LocalFile file) {
    new FileReadTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private ByteArrayOutputStream readBytes() throws IOException, OutOfMemoryError {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    BufferedInputStream bis = null;
    try {
      this.encoding = detectEncoding(file);
      bis = new BufferedInputStream(FileStreams.openInputStream(file));
      this.fileSize = file.length();
      int count;
      long total = 0L;
      byte[] bytes = new byte[32768];
      // Reading continues only while a read fills the whole 32 KiB buffer; after 32768 of 65536
      // bytes progress is 50, and a zero-length file publishes nothing.
      do {
        count = bis.read(bytes);
        if (count > 0) baos.write(bytes, 0, count);
        total = total + count;

        if (fileSize > 0) publishProgress((int) ((total * 100) / fileSize));
      } while (count == 32768);
    } finally {
      IoUtils.closeQuietly(bis);
    }
    return baos;
  }

  /**
   * Null when there is no su binary or the permission is unknown, which doInBackground treats as a
   * failed fallback.
   */
  private ByteArrayOutputStream readWithRoot() throws IOException, OutOfMemoryError {
    if (RootUtils.hasSuBinary()) {
      FilePermission permission = file.getPermission();
      if (permission == null) return null;
      boolean hasRead = false;
      try {
        hasRead = applyReadPermission(file, permission);
        if (hasRead && file.canRead()) {
          ByteArrayOutputStream baos = readBytes();
          this.fileSize = file.length();
          if (baos != null) {
            return baos;
          }
        } else {
          // Used when the chmod failed or the file is still unreadable; getBytes uses the platform
          // default charset and encoding stays unset, so UTF-8 is reported.
          String text = UnixCommands.readFiles(file);
          if (text != null) {
            this.fileSize = text.length();
            try {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              baos.write(text.getBytes());
              return baos;
            } catch (IOException ioe) {
              Log.e("FileReadTask", ioe.getMessage(), ioe);
            }
          }
        }
      } finally {
        // Restores the original mode only if loosening it succeeded, even when the read threw.
        if (hasRead) UnixCommands.changeModeNonRecursive(permission.octal, file);
      }
    }
    return null;
  }

  @Override
  protected ByteArrayOutputStream doInBackground(Void... voids) {
    if (file.canRead()) {
      try {
        return readBytes();
      } catch (OutOfMemoryError error) {
        this.error = error;
        Log.e("FileReadTask", error.getMessage(), error);
        return null;
      } catch (IOException error) {
        this.error = error;
        Log.e("FileReadTask", error.getMessage(), error);
      }
    }
    try {
      ByteArrayOutputStream baos = readWithRoot();
      if (baos != null) {
        // Clears the error from the failed plain read so isSuccess reports true.
        this.error = null;
        return baos;
      }
    } catch (IOException ioe) {
      this.error = ioe;
      Log.e("FileReadTask", ioe.getMessage(), ioe);
    }
    return null;
  }

  @Override
  protected void onPostExecute(ByteArrayOutputStream result) {
    if (encoding == null) {
      encoding = "UTF-8";
    }
    org.greenrobot.eventbus.EventBus.getDefault().post(new ReadResult(this, result));
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    org.greenrobot.eventbus.EventBus.getDefault().post(new ProgressEvent(values[0]));
  }

  @Override
  protected void onPreExecute() {
    org.greenrobot.eventbus.EventBus.getDefault().post(new StartEvent(file));
  }

  public static final class ProgressEvent {

    public final int progress;

    public ProgressEvent(int progress) {
      this.progress = progress;
    }
  }

  public static final class StartEvent {

    public final LocalFile file;

    public StartEvent(LocalFile file) {
      this.file = file;
    }
  }

  public static final class ReadResult {

    public final ByteArrayOutputStream data;
    public final LocalFile file;
    public final String encoding;
    public final long size;
    public final Throwable error;

    public ReadResult(FileReadTask task, ByteArrayOutputStream data) {
      this.data = data;
      this.file = task.file;
      this.encoding = task.encoding;
      this.size = task.fileSize;
      this.error = task.error;
    }

    public String toText() {
      // Requires non-null data, as isSuccess checks; an unsupported encoding name falls back to
      // the platform default charset.
      byte[] bytes = data.toByteArray();
      String result;
      try {
        result = new String(bytes, encoding);
      } catch (UnsupportedEncodingException e) {
        result = new String(bytes);
      }
      return result;
    }

    /**
     * A null result without an error, such as an unreadable file without root, also counts as
     * failure.
     */
    public boolean isSuccess() {
      return error == null && data != null;
    }
  }
}
