/*
 * Runs shell commands in two ways. run and Command start a fresh process per call through
 * Builder.exec, which feeds stdin, drains both streams and returns a CommandResult of stdout
 * lines, stderr lines and exit code. Builder can also add line listeners, a Handler and a
 * background thread. Session keeps one process open and separates calls by writing a random marker
 * after each batch. Each Shell holds at most one Session, guarded by the Shell's lock.
 */
package app.shell;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.root.RootUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Runs commands in a real {@code sh} or {@code su} process: the commands are written to the
 * shell's input, stdout and stderr are drained by {@link StreamGobbler}s.
 */
public class Shell {

    public static final Shell SH = new Shell("sh");
    public static final Shell SU = new Shell("su");
    /**
     * Root shell (same as SU).
     */
    public static final Shell ROOT = SU;
    /**
     * su when the device has a working su binary, sh otherwise.
     */
    public static final Shell DEFAULT = new Shell(null);

    /**
     * Null only for DEFAULT, and getName makes that choice again on every call.
     */
    private final String name;
    private Session session;

    private Shell(@Nullable String name) {
        this.name = name;
    }

    private String getName() {
        if (name != null) return name;
        return RootUtils.hasSuBinary() ? "su" : "sh";
    }

    private static Process start(String... command) throws IOException {
        return new ProcessBuilder(command).start();
    }

    /**
     * Runs the commands and waits for the shell to exit. A shell that can't be started gives exit
     * code -1 with the error as its stderr.
     */
    @NonNull
    public CommandResult run(String... commands) {
        // Synchronous because async is false by default, so build has already stored the result in
        // the job when it returns.
        return new Builder().configure(commands, 0, null).setShell(getName()).build().result;
    }

    public Command command(String... commands) {
        return new Command(commands);
    }

    /**
     * Checks that the shell starts and runs a command.
     */
    public boolean isAvailable() {
        // True only when the echoed text comes back in the output; a shell that can't start gives
        // empty output.
        return run("echo -BOC-").output.contains("-BOC-");
    }

    /**
     * The first line that {@code <shell> -v} (or {@code -V} for the internal version) prints, or
     * null.
     */
    @Nullable
    public String getVersion(boolean internal) {
        try {
            Process process = start(getName(), internal ? "-V" : "-v");
            // Closing stdin at once gives the shell end of input, so it exits instead of waiting
            // for commands.
            process.getOutputStream().close();
            List<String> lines = new ArrayList<>();
            StreamGobbler stdout = new StreamGobbler(process.getInputStream(), lines);
            // stderr is drained into a throwaway list so a full error pipe can't stall the process
            // before waitFor returns.
            StreamGobbler stderr = new StreamGobbler(process.getErrorStream(), new ArrayList<String>());
            stdout.start();
            stderr.start();
            process.waitFor();
            // Joining after waitFor makes sure every stdout line is in lines before it is read.
            stdout.join();
            stderr.join();
            return lines.isEmpty() || lines.get(0).trim().isEmpty() ? null : lines.get(0).trim();
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /**
     * The shell's open session (one per shell, restarted when its process has ended).
     */
    public synchronized Session session() throws ShellException {
        // A session whose process has exited is replaced by a new process started from getName.
        if (session == null || !session.isAlive()) {
            session = new Session(getName());
        }
        return session;
    }

    /**
     * An inner class, so exec runs on the Shell that made it and picks the shell name at exec
     * time.
     */
    public class Command {
        private final String[] commands;

        Command(String[] commands) {
            this.commands = commands;
        }

        /**
         * Runs the commands and gives their stdout ("" when the shell fails).
         */
        @NonNull
        public String exec() {
            return run(commands).getOutput();
        }
    }

    /**
     * A shell process kept open: each run writes its commands, then a marker with the exit code to
     * stdout and stderr, and reads both streams up to the markers.
     */
    public static class Session {
        private final Process process;
        private final OutputStream stdin;
        private final BufferedReader stdout;
        private final BufferedReader stderr;

        Session(String shell) throws ShellException {
            try {
                process = start(shell);
            } catch (IOException e) {
                throw new ShellException("Error starting " + shell, e);
            }
            stdin = process.getOutputStream();
            stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        }

        boolean isAlive() {
            try {
                // exitValue throws IllegalThreadStateException while the process still runs, so
                // reaching the next line means it has exited.
                process.exitValue();
                return false;
            } catch (IllegalThreadStateException e) {
                return true;
            }
        }

        /**
         * Synchronized so two callers on one session can't interleave their commands and markers
         * on the shared streams.
         */
        @NonNull
        public synchronized CommandResult run(String... commands) {
            // A new UUID on each call, so text from earlier runs or ordinary output is very
            // unlikely to match it.
            final String marker = UUID.randomUUID().toString();
            final List<String> out = new ArrayList<>();
            final List<String> err = new ArrayList<>();
            int exitCode = -1;
            try {
                StringBuilder input = new StringBuilder();
                for (String command : commands) input.append(command).append('\n');
                // After the commands, $? makes the first echo print the last command's exit status
                // after the marker on stdout. The second echo puts a bare marker on stderr so the
                // error reader knows where this run ends.
                input.append("echo \"").append(marker).append(" $?\"\necho \"").append(marker).append("\" >&2\n");
                stdin.write(input.toString().getBytes());
                stdin.flush();
                // stderr is read on its own thread while this thread reads stdout, so neither pipe
                // can fill up and block the shell.
                Thread errReader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String line;
                            while ((line = stderr.readLine()) != null && !line.equals(marker)) err.add(line);
                        } catch (IOException ignored) {
                        }
                    }
                });
                errReader.start();
                String line;
                // Ends at the marker, or at end of stream if the shell exits, and in that case
                // exitCode stays -1.
                while ((line = stdout.readLine()) != null) {
                    // The marker may follow output that had no trailing newline. For example, with
                    // marker M the line "doneM 0" keeps "done" as a line and gives exit code 0.
                    int idx = line.indexOf(marker + " ");
                    if (idx != -1) {
                        if (idx > 0) out.add(line.substring(0, idx));
                        exitCode = Integer.parseInt(line.substring(idx + marker.length() + 1).trim());
                        break;
                    }
                    out.add(line);
                }
                errReader.join();
            } catch (IOException | InterruptedException | NumberFormatException e) {
                // String.valueOf turns a null message into "null", so a failure always leaves a
                // line in stderr.
                err.add(String.valueOf(e.getMessage()));
            }
            return new CommandResult(out, err, exitCode);
        }

        public void close() {
            // After this the session reports not alive, and session() starts a new one.
            process.destroy();
        }
    }

    public interface ResultListener {
        /**
         * @param exitCode the code the job was configured with
         * @param jobId    the shell's exit code
         */
        void onResult(int exitCode, int jobId, List<String> out);
    }

    public interface StreamListener {
        void onLine(String line);

        /**
         * Same argument order as {@link ResultListener}: the configured code, then the exit code.
         */
        void onDone(int exitCode, int jobId);
    }

    /**
     * Links an exec to cancel. The shared lock makes setProcess and cancel see each other, so a
     * cancel that comes before the process exists still stops it.
     */
    public static class Job {
        private Process process;
        private boolean cancelled;
        /**
         * Set by the runnable in build; with async it stays null until the background exec
         * finishes.
         */
        CommandResult result;

        public synchronized void cancel() {
            cancelled = true;
            if (process != null) process.destroy();
        }

        synchronized boolean isCancelled() {
            return cancelled;
        }

        synchronized boolean setProcess(Process process) {
            this.process = process;
            // False tells exec the job was cancelled first, so it destroys the new process without
            // feeding it.
            return !cancelled;
        }
    }

    public static class Builder {
        /**
         * Defaults: no commands, configured code 0, plain sh, run on the calling thread, and no
         * Handler.
         */
        private String[] commands = new String[0];
        private int code;
        private ResultListener resultListener;
        private StreamListener stdoutListener;
        private StreamListener stderrListener;
        private Handler handler;
        private boolean async;
        private String shell = "sh";

        public Builder configure(String[] commands, int code, ResultListener resultListener) {
            this.commands = commands;
            this.code = code;
            this.resultListener = resultListener;
            return this;
        }

        public Builder setStdoutListener(StreamListener listener) {
            this.stdoutListener = listener;
            return this;
        }

        public Builder setStderrListener(StreamListener listener) {
            this.stderrListener = listener;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setAsync(boolean async) {
            this.async = async;
            return this;
        }

        public Builder setShell(String shell) {
            this.shell = shell;
            return this;
        }

        /**
         * Starts the job: on its own thread when async, else before returning.
         */
        public Job build() {
            final Job job = new Job();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    job.result = exec(job);
                }
            };
            if (async) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
            return job;
        }

        private void deliver(Runnable runnable) {
            // Without a Handler the listener runs directly on the thread that calls deliver.
            if (handler != null) handler.post(runnable);
            else runnable.run();
        }

        private StreamGobbler gobble(java.io.InputStream in, final List<String> lines, final StreamListener listener) {
            return new StreamGobbler(in, new StreamGobbler.LineListener() {
                @Override
                public void onLine(final String line) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                    if (listener != null) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLine(line);
                            }
                        });
                    }
                }
            });
        }

        private CommandResult exec(Job job) {
            final List<String> out = Collections.synchronizedList(new ArrayList<String>());
            final List<String> err = Collections.synchronizedList(new ArrayList<String>());
            int exitCode = -1;
            try {
                Process process = start(shell);
                if (job.setProcess(process)) {
                    StreamGobbler stdout = gobble(process.getInputStream(), out, stdoutListener);
                    StreamGobbler stderr = gobble(process.getErrorStream(), err, stderrListener);
                    // The readers start before stdin is written, so output from a long command
                    // list can't fill a pipe and stall the writes.
                    stdout.start();
                    stderr.start();
                    OutputStream stdin = process.getOutputStream();
                    try {
                        for (String command : commands) stdin.write((command + "\n").getBytes());
                        // exit ends the shell after the last command even when nothing else would,
                        // and closing stdin gives end of input to anything still reading it.
                        stdin.write("exit\n".getBytes());
                        stdin.close();
                    } catch (IOException ignored) {
                        // the shell ended before reading all commands
                    }
                    // With the exit above this is the last command's status; for example, false as
                    // the last command gives 1.
                    exitCode = process.waitFor();
                    // after a cancel, a command the shell started may still hold the streams open
                    if (!job.isCancelled()) {
                        stdout.join();
                        stderr.join();
                    }
                } else {
                    process.destroy();
                }
            } catch (IOException | InterruptedException e) {
                // A start failure leaves exitCode at -1 and puts the message in err; the listeners
                // below are still called.
                err.add(String.valueOf(e.getMessage()));
            }
            final int result = exitCode;
            // A plain copy, so the result and onResult don't change if a reader left running after
            // a cancel still adds lines.
            final List<String> output = new ArrayList<>(out);
            // Runs after both streams were joined (unless cancelled), calling stdout onDone, then
            // stderr onDone, then onResult.
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (stdoutListener != null) stdoutListener.onDone(code, result);
                    if (stderrListener != null) stderrListener.onDone(code, result);
                    if (resultListener != null) resultListener.onResult(code, result, output);
                }
            });
            return new CommandResult(output, new ArrayList<>(err), exitCode);
        }
    }
}
