/*
 * Runs UnixCommands.changeOwner with the given owner, group and recursive flag on AsyncTask's
 * background thread. It then posts a RootCommandResult holding the file and the success flag from
 * the main thread.
 */
package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import org.greenrobot.eventbus.EventBus;

public class RootCommandWithArgsTask extends BaseRootTask {

  private final LocalFile file;
  private final boolean recursive;
  private final String owner;
  private final String group;

  public RootCommandWithArgsTask(LocalFile file, boolean recursive, String owner, String group) {
    this.file = file;
    this.recursive = recursive;
    this.owner = owner;
    this.group = group;
  }

  @Override
  protected RootCommandResult doInBackground(Void... params) {
    // Only owner, group and recursive vary between instances; the fourth argument is fixed at
    // true.
    boolean success = UnixCommands.changeOwner(owner, group, recursive, true, file);
    return new RootCommandResult(file, success);
  }

  @Override
  protected void onPostExecute(RootCommandResult result) {
    EventBus.getDefault().post(result);
  }
}
