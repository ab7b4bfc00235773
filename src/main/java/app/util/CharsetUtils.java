package app.util;

import java.nio.charset.Charset;

/**
 * Charset by name, falling back to the default charset for a null or unknown name.
 */
public class CharsetUtils {

    public static Charset forName(String name) {
        try {
            return name == null ? Charset.defaultCharset() : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return Charset.defaultCharset();
        }
    }

    public static String name(Charset charset) {
        return (charset == null ? Charset.defaultCharset() : charset).name();
    }
}
