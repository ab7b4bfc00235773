package app.playback.ui.paging;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Interface for decrypting input streams.
 */
public interface Decrypter {
    /**
     * Gives a {@link InputStream} that returns the decrypted data of {@code stream}
     *
     * @param stream {@link InputStream} of encrypted data
     * @return a new {@link InputStream} that returns decrypted data of {@code stream}
     */
    InputStream decrypt(InputStream stream)throws
                                                 InvalidAlgorithmParameterException,
                                                 InvalidKeyException,
                                                 NoSuchAlgorithmException,
                                                 NoSuchPaddingException;
}
