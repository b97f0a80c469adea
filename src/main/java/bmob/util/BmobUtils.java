package bmob.util;

import android.util.Base64;

import bmob.crypto.AesCipher;

import java.nio.charset.StandardCharsets;

/**
 * Keys and clock of the session with the server; decrypts its answers (Base64 of AES).
 */
public class BmobUtils {

    /** the key /8/secret hands out; signs requests and decrypts answers */
    public static String secretKey;
    /** local seconds less the server's, from /8/init */
    public static int timeDiff;

    /**
     * Decrypts the answer of /8/secret: the key is the first 16 characters of its Response-Id header.
     */
    public static String decrypt(String responseId, String data) {
        return decrypt(new AesCipher(responseId.substring(0, 16)), data);
    }

    /**
     * Decrypts an answer with secretKey.
     */
    public static String decrypt(String data) {
        return decrypt(new AesCipher(secretKey), data);
    }

    private static String decrypt(AesCipher cipher, String data) {
        return new String(cipher.decrypt(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
