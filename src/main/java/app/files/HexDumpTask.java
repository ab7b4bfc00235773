/*
 * Turns a byte array into hex-dump rows off the main thread: 16 bytes per row with a colored
 * offset, colored hex padded to fixed width, and the HTML-escaped characters. Rows are joined with
 * a random delimiter, non-printable characters are replaced across the whole text, then the
 * delimiter becomes line breaks before splitting into the returned list. Progress reuses
 * FileReadTask.ProgressEvent and the lines are posted as a HexDumpResult.
 */
package app.files;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.theme.ActivityHolder;
import app.res.ids.hex.HexFormat;
import app.util.ByteUtils;
import app.util.ColorUtils2;
import app.util.IoUtils;

import com.jrummyapps.android.files.LocalFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class HexDumpTask extends AsyncTask<Byte[], Integer, ArrayList<String>> {

  private final LocalFile file;

  public HexDumpTask(LocalFile file) {
    this.file = file;
  }

  @Override
  protected ArrayList<String> doInBackground(final Byte[]... params) {
    byte[] bytes = ByteUtils.toPrimitive(params[0]);

    // Two UUIDs give a marker unlikely to appear in the data, made only of hex digits and hyphens,
    // so it survives the replacements and works as a literal regex.
    String delimiter = UUID.randomUUID().toString() + UUID.randomUUID().toString();

    final int expectCount = bytes.length;
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

    byte[] buffer = new byte[16];
    int count;
    int position = 0;

    String offsetHtmlColor = ColorUtils2.toHex(ActivityHolder.getCurrent().getPrimaryColor());
    String foregroundHexColor =
        ColorUtils2.toHex(ActivityHolder.getCurrent().getAccentColor());

    StringBuilder sb = new StringBuilder();

    while ((count = bais.read(buffer, 0, 16)) != -1) {
      String ascii = new String(buffer, 0, count);
      sb.append("<font color='").append(offsetHtmlColor).append("'>");
      sb.append(HexFormat.formatOffset(position));
      sb.append("</font> ");
      sb.append("<font color='").append(foregroundHexColor).append("'>");
      String hex = HexFormat.formatHex(buffer, 0, count);
      // A short final row is padded with spaces to 32 characters so its text column lines up.
      if (hex.length() != 32) {
        char[] padding = new char[32 - hex.length()];
        Arrays.fill(padding, ' ');
        hex += new String(padding);
      }
      sb.append(hex);
      sb.append("</font> ");
      sb.append(TextUtils.htmlEncode(ascii));
      sb.append(delimiter);
      position += 16;
      // update progress
      if (position % 5 == 0) {
        publishProgress(position * 100 / expectCount);
      }
    }

    IoUtils.closeQuietly(bais);

    final String lineSeparator = System.getProperty("line.separator", "\n");

    String result = sb.toString();

    // Control characters, including newlines in the data, become dots before the delimiter turns
    // into line separators, which keeps those separators intact.
    result = result.replaceAll("\\p{Cntrl}", ".");
    result = result.replaceAll("[^\\p{Print}]", ".");
    result = result.replaceAll("\\p{C}", ".");
    result = result.replaceAll(delimiter, lineSeparator);

    ArrayList<String> text = new ArrayList<>();
    String line;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new StringReader(result));
      while ((line = br.readLine()) != null) {
        text.add(line);
      }
    } catch (IOException e) {
      Log.e("HexDumpTask", e.getMessage(), e);
    } finally {
      IoUtils.closeQuietly(br);
    }

    return text;
  }

  @Override
  protected void onPostExecute(ArrayList<String> result) {
    org.greenrobot.eventbus.EventBus.getDefault().post(new HexDumpResult(file, result));
  }

  @Override
  protected void onProgressUpdate(final Integer... values) {
    org.greenrobot.eventbus.EventBus.getDefault().post(new FileReadTask.ProgressEvent(values[0]));
  }

  public static final class HexDumpResult {
    public final LocalFile file;
    public final ArrayList<String> lines;

    HexDumpResult(LocalFile file, ArrayList<String> lines) {
      this.file = file;
      this.lines = lines;
    }
  }
}
