package app.util;

/**
 * Boxing and unboxing of byte arrays; empty arrays.
 */
public class ByteUtils {

    public static Byte[] toObjectArray(byte[] bytes) {
        Byte[] result = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) result[i] = bytes[i];
        return result;
    }

    public static byte[] toPrimitive(Byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) result[i] = bytes[i];
        return result;
    }

    /** Whether the array is null or has no elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
