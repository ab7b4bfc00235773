package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;

import com.jrummyapps.android.files.LocalFile;

/**
 * A base {@link AsyncTask} for executing root commands.
 */
public abstract class BaseRootTask extends AsyncTask<Void, Void, BaseRootTask.RootCommandResult> {

  /**
   * The result of a root command.
   */
  public static class RootCommandResult {

    /**
     * The file the command was run for, so subscribers can match the result to their request.
     */
    public final LocalFile file;
    public final boolean success;

    public RootCommandResult(LocalFile file, boolean success) {
      this.file = file;
      this.success = success;
    }
  }
}
