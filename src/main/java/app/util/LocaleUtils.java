package app.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Reads text that its publisher signed-and-encrypted with an RSA private key: the Base64 data is
 * decrypted block by block with the matching public key (Base64 X.509) and read as UTF-8.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String decrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            int length = Math.min(blockSize, encrypted.length - offset);
            out.write(cipher.doFinal(encrypted, offset, length));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
