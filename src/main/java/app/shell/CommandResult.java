/*
 * Holds the stdout lines, stderr lines and exit code of one shell command. Success means exit code
 * 0, and the text views cover stdout only.
 */
package app.shell;

import androidx.annotation.NonNull;

import java.util.List;

public class CommandResult {

    @NonNull
    public final List<String> output;
    @NonNull
    public final List<String> error;
    public final int exitCode;

    public CommandResult(@NonNull List<String> stdout, @NonNull List<String> stderr, int exitCode) {
        this.output = stdout;
        this.error = stderr;
        this.exitCode = exitCode;
    }

    private static String joinLines(List<String> lines) {
        // Lines are joined with a newline between them and none at the end: "a" and "b" give a,
        // newline, b. An empty or null list gives an empty string.
        final StringBuilder sb = new StringBuilder();
        if (lines != null) {
            String prefix = "";
            for (String line : lines) {
                sb.append(prefix).append(line);
                prefix = "\n";
            }
        }
        return sb.toString();
    }

    public String getOutput() {
        return joinLines(output);
    }

    public boolean isSuccessful() {
        return exitCode == 0;
    }

    @Override
    public String toString() {
        return getOutput();
    }
}
