package app.error;

/**
 * An exception for unsupported operations
 */
public class UnsupportedIconException extends UnsupportedOperationException {
}
