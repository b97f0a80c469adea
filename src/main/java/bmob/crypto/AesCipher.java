/*
 * Wraps AES in CBC mode with PKCS5 padding around one key taken from a string, and adds an MD5 hex
 * helper. The string constructor fills a shared 16-byte array that becomes both the key and the
 * IV. Encrypt and decrypt each build a fresh Cipher from those two fields. Any exception,
 * including one caused by the no-arg constructor leaving the fields null, is printed, and the
 * method returns null.
 */
package bmob.crypto;

import request.ApiRequest;
import request.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    public AesCipher() {
    }

    public AesCipher(String key) {
        try {
            byte[] keyBytes = key.getBytes();
            int ivSize = 16;
            // A 5-byte key string fills slots 0 to 4 and leaves 11 zeros; a 20-byte string keeps
            // only its first 16 bytes, so the key is always 128 bits.
            byte[] initializationVector = new byte[ivSize];

            // the AES key and the IV are the first 16 bytes of the key string, zero-padded
            for (int i = 0; i < keyBytes.length && i < initializationVector.length; i++) {
                initializationVector[i] = keyBytes[i];
            }
            secretKey = new SecretKeySpec(initializationVector, "AES");
            iv = new IvParameterSpec(initializationVector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] inpBytes) {
        byte[] results = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // Output is the input rounded up to the next multiple of 16; a 16-byte input gives 32
            // bytes because PKCS5 adds a whole padding block.
            results = cipher.doFinal(inpBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, keeping only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] decrypt(byte[] toDecrypt) {
        byte[] decrypted = null;
        try {
            Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ciph.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Returns null if the input length is not a multiple of 16 or the padding check fails,
            // for example under a different key.
            decrypted = ciph.doFinal(toDecrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public static String md5Hex(String data) {
        // Encodes as UTF-8, unlike the constructor's platform-default getBytes, then passes the
        // 16-byte digest to HexUtils.toHex.
        byte[] bytes = ApiRequest.toBytes(data, "UTF-8");
        return HexUtils.toHex(getMessageDigest("MD5").digest(bytes));
    }
}
