package parseh.com.aparat.streamserver;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for StreamServer: a film's key arrives as a hex string, and each encrypted block of
 * a film's header is AES/CBC/PKCS5Padding.
 */
public class Encryption {

    /**
     * "00ff10" gives {0x00, (byte) 0xff, 0x10}.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /**
     * A wrong key or a damaged block is an IOException, like any other failure to read the film.
     */
    public static byte[] decrypt(byte[] encrypted, SecretKeySpec secret, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
