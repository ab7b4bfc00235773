/*
 * Saves text to a file off the main thread and posts the task itself on EventBus so subscribers
 * read result and error. If the direct write fails and an su binary exists, it writes a temporary
 * copy in the app's files directory and moves or copies it into place with shell commands.
 */
package app.files;

import android.os.AsyncTask;

import app.core2.AppContext;
import app.root.RootUtils;
import app.util.FileStreams;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import java.io.File;
import java.io.IOException;

public class WriteFileTask extends AsyncTask<Void, Void, Boolean> {

  public final LocalFile file;
  public final String content;
  public final String encoding;
  public boolean rootRequested;

  public Throwable error;
  public Boolean result;

  public WriteFileTask(LocalFile file, String content, String encoding) {
    this.file = file;
    this.content = content;
    this.encoding = encoding;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    try {
      FileStreams.writeText(file, content, encoding);
      this.error = null;
      return true;
    } catch (IOException ioe) {
      this.error = ioe;
      if (RootUtils.hasSuBinary()) {
        try {
          File tmp = new File(AppContext.getApplication().getFilesDir(), file.name + ".tmp");
          FileStreams.writeText(tmp, content, encoding);
          try {
            // Copy is tried only if the move fails; afterwards the mode and owner ids reported by
            // file.getPermission() are reapplied, and the temporary file is deleted either way.
            if (UnixCommands.moveFile(tmp, file) || UnixCommands.copyFile(tmp, file)) {
              FilePermission permission = file.getPermission();
              if (permission != null) {
                UnixCommands.changeModeNonRecursive(permission.octal, file);
                UnixCommands.setOwnerIdsNonRecursive(
                    permission.ownerId, permission.groupId, file);
              }
              this.error = null;
              return true;
            }
          } finally {
            tmp.delete();
          }
        } catch (IOException tmpIOE) {
          // Replaces the first IOException so the reported error comes from the temporary write.
          this.error = tmpIOE;
        }
      }
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    this.result = result;
    org.greenrobot.eventbus.EventBus.getDefault().post(this);
  }

  public WriteFileTask setRootMode(boolean rootRequested) {
    this.rootRequested = rootRequested;
    return this;
  }
}
