/*
 * Stand-in for the maker's encryption library, which may not be taken: it decrypts text that was encrypted
 * with a passphrase. Its own layout, not the service's: Base64 of a 16-byte salt, a 16-byte IV and the
 * AES-128/CBC/PKCS5 cipher text, with the key derived from the passphrase by PBKDF2-HMAC-SHA256. The older
 * default cipher is not rebuilt: it refuses.
 */
package com.evernote.android.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class EvernoteEncryption {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 10000;

    private EvernoteEncryption() {
    }

    /** The plain text of {@code encrypted}, or null when it is not in this layout or the passphrase is wrong. */
    public static String decrypt(String encrypted, String passphrase) {
        try {
            return aesCipher(encrypted, passphrase);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String aesCipher(String encrypted, String passphrase) throws GeneralSecurityException {
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        if (data.length <= SALT_LENGTH + IV_LENGTH) {
            throw new GeneralSecurityException("encrypted text too short");
        }
        byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
        byte[] iv = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String defaultCipher(String encrypted, String passphrase) throws GeneralSecurityException {
        throw new GeneralSecurityException("the default cipher is not available here");
    }
}
