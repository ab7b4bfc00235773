package app.res.ids.hex;

import java.util.Locale;

/**
 * The columns of a hex dump row: the offset and the bytes, two hex digits each.
 */
public final class HexFormat {

    public static String formatOffset(int offset) {
        return String.format(Locale.US, "%08X", offset);
    }

    public static String formatHex(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
