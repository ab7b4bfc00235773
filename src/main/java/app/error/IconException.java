/*
 * Checked exception that carries only a message, for icon failures.
 */
package app.error;

public class IconException extends Exception {

    public IconException(String message) {
        super(message);
    }

}
