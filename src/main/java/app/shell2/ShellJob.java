/*
 * Runs a batch of shell commands as an asynchronous job under su or sh and publishes its output on
 * the default EventBus. create() fills a Builder with the app's main handler, the shell name, a
 * timeout and the commands. run() then builds the Shell job with these values and three listeners.
 * Each stdout or stderr line becomes a LineEvent flagged by stream, the final result becomes a
 * ResultEvent, and cancel() acts on the job that run() last built.
 */
package app.shell2;

import android.os.Handler;

import app.core2.AppContext;
import app.shell.Shell;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShellJob implements Runnable {
    /**
     * Left package-visible and read by both stream listeners, which copy it into every LineEvent
     * they post.
     */
    final int timeout;
    private final String[] commands;
    private final Handler handler;
    private final String shell;
    /**
     * Null until run() assigns it, so calling cancel() before run() does nothing.
     */
    private Shell.Job job;
    private final Shell.ResultListener resultListener = new Shell.ResultListener() {
        @Override
        public void onResult(int exitCode, int jobId, List<String> out) {
            EventBus.getDefault().post(new ResultEvent(exitCode, jobId, out));
        }
    };

    private final Shell.StreamListener stdoutListener = new Shell.StreamListener() {
        @Override
        public void onLine(String line) {
            EventBus.getDefault().post(new LineEvent(line, false, timeout));
        }

        // End of stream posts nothing; subscribers learn of completion only from the ResultEvent.
        @Override
        public void onDone(int exitCode, int jobId) {

        }
    };
    private final Shell.StreamListener stderrListener = new Shell.StreamListener() {
        @Override
        public void onLine(String line) {
            EventBus.getDefault().post(new LineEvent(line, true, timeout));
        }

        @Override
        public void onDone(int exitCode, int jobId) {

        }
    };

    private ShellJob(Builder builder) {
        this.handler = builder.handler;
        this.commands = builder.commands;
        this.shell = builder.shell;
        this.timeout = builder.timeout;
    }


    /**
     * A useSu of true selects "su" and false selects "sh". For example, create(false, 30, "ls")
     * runs ls under sh with a timeout of 30.
     */
    public static ShellJob create(boolean useSu, int timeout, String... commands) {
        return new ShellJob.Builder().setHandler(AppContext.getMainHandler()).setShell(useSu ? "su" : "sh").setTimeout(timeout).setCommands(commands).build();
    }

    public void cancel() {
        if (this.job != null) {
            this.job.cancel();
        }
    }


    @Override
    public void run() {
        // Every call builds a fresh job and overwrites the field, so cancel() reaches only the
        // most recent one.
        this.job = new Shell.Builder()
                .configure(commands, timeout, this.resultListener)
                .setStdoutListener(stdoutListener)
                .setStderrListener(stderrListener)
                .setHandler(handler)
                .setAsync(true)
                .setShell(shell)
                .build();

    }


    public final static class LineEvent {
        public final String line;
        /**
         * True for lines from stderrListener, false for lines from stdoutListener.
         */
        public final boolean isError;
        public final int timeout;

        public LineEvent(String line, boolean isError, int timeout) {
            this.line = line;
            this.isError = isError;
            this.timeout = timeout;
        }
    }

    public final static class ResultEvent {
        public final List<String> lines;
        public final int jobId;
        public final int exitCode;

        public ResultEvent(int code, int jobId, List<String> lines) {
            this.lines = lines;
            this.jobId = jobId;
            this.exitCode = code;
        }
    }

    public final static class Builder {
        String[] commands;
        Handler handler;
        String shell;
        int timeout;

        /**
         * Package-private, so code outside app.shell2 goes through create(); fields never set stay
         * null or 0.
         */
        Builder() {
        }

        public ShellJob build() {
            return new ShellJob(this);
        }


        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setCommands(String... commands) {
            this.commands = commands;
            return this;
        }


        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setShell(String shell) {
            this.shell = shell;
            return this;
        }
    }


}
