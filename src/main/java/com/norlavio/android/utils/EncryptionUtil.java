/*
 * Symmetric encryption of strings with one AES key derived at class load from a fixed secret.
 * encrypt returns Base64 text and decrypt reverses it, so both sides must use this same class and
 * key.
 */
package com.norlavio.android.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String UTF_8 = "UTF-8";
    private static final String AES = "AES";
    private static final String SHA_1 = "SHA-1";

    private static final String SECRET = "YOUR_SECRET_KEY_PLACEHOLDER";

    private static final SecretKeySpec SECRET_KEY_SPEC;

    static {
        try {
            // The key is the SHA-1 digest of the secret's UTF-8 bytes; any failure here becomes a
            // RuntimeException, which makes class initialization fail.
            byte[] key = SECRET.getBytes(UTF_8);
            MessageDigest sha = MessageDigest.getInstance(SHA_1);
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit

            SECRET_KEY_SPEC = new SecretKeySpec(key, AES);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private EncryptionUtil() { /*purposely private*/ }

    public static String encrypt(String strToEncrypt) throws Exception {
        // The transformation names only AES, so mode and padding are the provider's defaults, and
        // decrypt must run under the same defaults.
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC);
        return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes(UTF_8)), Base64.DEFAULT);
    }

    public static String decrypt(String strToDecrypt) throws Exception {
        // Input must be the Base64 text produced by encrypt; a different key or altered data
        // surfaces as an exception from doFinal.
        byte[] dataToEncrypt = Base64.decode(strToDecrypt, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC);

        byte[] decrypted = null;

        try {
            decrypted = cipher.doFinal(dataToEncrypt);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        }

        return new String(decrypted, UTF_8);
    }
}
