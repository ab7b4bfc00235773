/*
 * Each constant is a power action, such as reboot, shutdown, recovery, bootloader or restarting
 * zygote or SystemUI, that runs as a `Runnable` of shell commands. Its success is reported once
 * through `Callback`. Several actions first set a system property and wait 2.5 seconds only if
 * `setprop` succeeded, then fall back to a `reboot` binary through `tryRebootWith`. `execute` runs
 * an action on `ExecutorUtil` and discards the result, while `createRunnable` lets callers choose
 * the thread and observe the outcome.
 */
package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.root.RootUtils;
import app.shell.CommandResult;
import app.shell.Shell;
import app.util.ExecutorUtil;

public enum RebootCommand {

  /**
   * `setprop sys.powerctl shutdown`, then `reboot -p`
   */
  SHUTDOWN_SYSTEM {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // The 2.5 second pause happens only when the property was set. An interrupt just cuts
          // the wait short, and `reboot -p` is still attempted.
          if (UnixCommands.setProperty("sys.powerctl", "shutdown")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignore) {
            }
          }
          callback.onResult(tryRebootWith("-p"));
        }
      };
    }
  },

  /**
   * `reboot recovery`
   */
  REBOOT_RECOVERY {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // This starts the `pre-recovery` service rather than setting `sys.powerctl`. After the
          // same conditional wait, `reboot recovery` runs.
          if (UnixCommands.setProperty("ctl.start", "pre-recovery")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignore) {
            }
          }
          callback.onResult(tryRebootWith("recovery"));
        }
      };
    }
  },

  /**
   * `setprop sys.powerctl reboot`, then `reboot`
   */
  REBOOT_SYSTEM {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          if (UnixCommands.setProperty("sys.powerctl", "reboot")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignore) {
            }
          }
          // A null action means the bare `reboot` command, because `TextUtils.isEmpty(null)` is
          // true.
          callback.onResult(tryRebootWith(null));
        }
      };
    }
  },

  /**
   * `setprop ctl.restart zygote`, then kills system_server or, failing that, zygote
   */
  RESTART_ZYGOTE {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          if (UnixCommands.setProperty("ctl.restart", "zygote")) {
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignore) {
            }
          }

          // `||` short-circuits, so zygote is killed only when killing `system_server` fails.
          boolean success = UnixCommands.killProcessByName("system_server") || UnixCommands.killProcessByName("zygote");
          callback.onResult(success);
        }
      };
    }
  },

  /**
   * `reboot bootloader`
   */
  REBOOT_BOOTLOADER {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // Unlike the other reboot actions, this one runs no property step and no wait.
          callback.onResult(tryRebootWith("bootloader"));
        }
      };
    }
  },

  /**
   * Runs `service call activity 42 s16 com.android.systemui`
   * and `am startservice -n com.android.systemui/.SystemUIService`.
   */
  RESTART_SYSTEMUI {

    @Override
    public Runnable createRunnable(final @NonNull Callback callback) {
      return new Runnable() {
        @Override
        public void run() {
          // Both commands go to one `run` call, and the callback gets that single result's success
          // flag.
          CommandResult result = Shell.DEFAULT.run(
            "service call activity 42 s16 com.android.systemui",
            "am startservice -n com.android.systemui/.SystemUIService"
          );
          callback.onResult(result.isSuccessful());
        }
      };
    }
  };

  /**
   * Tries each `reboot` binary that `RootUtils` finds, in order, and stops at the first that
   * succeeds. For example, with two binaries and action `recovery`, it runs `<first> recovery` and
   * then `<second> recovery` only if the first fails. It returns false when no binary is found or
   * all of them fail.
   */
  static boolean tryRebootWith(String action) {
    for (String binary : RootUtils.findAllBinaries("reboot")) {
      if (!TextUtils.isEmpty(action)) {
        // Only the loop variable is changed, so each binary gets the action appended once.
        binary += " " + action;
      }
      CommandResult result = Shell.DEFAULT.run(binary);
      if (result.isSuccessful()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fire-and-forget: the action runs on the executor and its result is ignored.
   */
  public void execute() {
    ExecutorUtil.execute(createRunnable(new Callback() {
      @Override
      public void onResult(boolean success) {
      }
    }));
  }

  public abstract Runnable createRunnable(@NonNull Callback callback);

  public interface Callback {

    /**
     * Called once per `run`, on the thread that runs the `Runnable`.
     */
    void onResult(boolean success);
  }
}
