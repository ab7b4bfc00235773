/*
 * Runs UnixCommands.changeMode on path for one file, optionally recursively, on AsyncTask's
 * background thread. The file and the success flag then go to the EventBus as a RootCommandResult.
 */
package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import org.greenrobot.eventbus.EventBus;

public class RootCommandTask extends BaseRootTask {

  private final LocalFile file;
  private final String path;
  private final boolean recursive;

  public RootCommandTask(LocalFile file, String path, boolean recursive) {
    this.file = file;
    this.path = path;
    this.recursive = recursive;
  }

  @Override
  protected RootCommandResult doInBackground(Void... params) {
    boolean success = UnixCommands.changeMode(path, recursive, file);
    return new RootCommandResult(file, success);
  }

  @Override
  protected void onPostExecute(RootCommandResult result) {
    // onPostExecute runs on the main thread, so the result is posted from there.
    EventBus.getDefault().post(result);
  }
}
