/*
 * Checked IOException subtype for shell failures, carrying a message and optionally a cause.
 */
package app.shell;

import java.io.IOException;

public class ShellException extends IOException {

    public ShellException(String msg) {
        super(msg);
    }

    public ShellException(String msg, Throwable t) {
        super(msg, t);
    }
}
