/*
 * Holds one process-wide log level in a static field, starting at DISABLED. setLevel writes it
 * under the class lock, and both label methods return an empty string whatever the level.
 */
package app.state;

public class LogLevel {

    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int DISABLED = 0xFF;

    public static int level = DISABLED;

    public synchronized static void setLevel(int newLevel) {
        level = newLevel;
    }


    // every level currently maps to an empty label
    public static String levelName() {
        switch (level) {
            case INFO: {
                return "";
            }
            case WARNING: {
                return "";
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Switches on the same field as levelName with the same outcome, so DISABLED and any unlisted
     * value reach the default branch.
     */
    public static String levelLabel() {
        switch (level) {
            case INFO: {
                return "";
            }
            case WARNING: {
                return "";
            }
            default: {
                return "";
            }
        }
    }

}
