/*
 * Provides RSA helpers built on Android Base64 and the JCA Cipher and KeyFactory APIs, plus an MD5
 * hex digest. encrypt runs rsaCrypt in encrypt mode and Base64-encodes the result. decrypt
 * Base64-decodes its input first and runs rsaCrypt in decrypt mode, so the two meet on Base64
 * text. rsaCrypt splits input into key-sized blocks and joins each block's cipher output.
 * generateRsaKeyPair creates a 2048-bit pair with BouncyCastle and returns both keys as
 * line-wrapped text produced by encodePem.
 */
package com.obnevio.privatelock.util;

import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * RSA加解密算法实现<br/>
 */
public class RsaCryptoUtil {

    /**
     * Lookup table used by md5Hex; each index is a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_UPPER_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final char[] HEX_LOWER_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static byte[] decodeBase64(String data) {
        // Empty input returns an empty array without calling the decoder.
        if (data.length() == 0) return new byte[0];
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64Bytes(byte[] buf) {
        // Null or empty input returns an empty array, which rsaCrypt then rejects by returning
        // null.
        if (buf == null || buf.length == 0) return new byte[0];
        return Base64.decode(buf, Base64.NO_WRAP);
    }

    /**
     * 随机生成RSA密钥对
     *
     * @return 生成RSA密钥对
     */
    public static Pair<String, String> generateRsaKeyPair() {
        // The first element of the returned pair holds the public key text and the second the
        // private key text.
        try {
            // 配置
            org.bouncycastle.crypto.generators.RSAKeyPairGenerator r = new
                    org.bouncycastle.crypto.generators.RSAKeyPairGenerator();
            // Arguments are public exponent 65537, a SecureRandom source, 2048-bit strength and
            // certainty 80 for the primality tests run during generation.
            r.init(new org.bouncycastle.crypto.params.RSAKeyGenerationParameters(
                    java.math.BigInteger.valueOf(65537), new java.security.SecureRandom(),
                    2048, 80));

            // 生成
            org.bouncycastle.crypto.AsymmetricCipherKeyPair keys = r.generateKeyPair();
            org.bouncycastle.crypto.params.AsymmetricKeyParameter bcPublicKey =
                    keys.getPublic();
            org.bouncycastle.crypto.params.AsymmetricKeyParameter bcPrivateKey =
                    keys.getPrivate();

            // 密钥信息
            org.bouncycastle.asn1.x509.SubjectPublicKeyInfo spki = org.bouncycastle.crypto.util.
                    SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(bcPublicKey);
            org.bouncycastle.asn1.pkcs.PrivateKeyInfo pki = org.bouncycastle.crypto.util.PrivateKeyInfoFactory
                    .createPrivateKeyInfo(bcPrivateKey);
            // Both keys are first DER-encoded inside their SubjectPublicKeyInfo and PrivateKeyInfo
            // wrappers.
            byte[] publicKeyBytes = spki.toASN1Primitive().getEncoded();
            byte[] privateKeyBytes = pki.toASN1Primitive().getEncoded();

            // 取出公钥私钥DER编码数据
            byte[] pubDER = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(publicKeyBytes).parsePublicKey().getEncoded();
            // parsePublicKey and parsePrivateKey unwrap the inner RSA key structures, so the
            // returned texts encode these inner DER bytes rather than the wrapper structures.
            ASN1Primitive priPrimitive = (ASN1Sequence) org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(privateKeyBytes).parsePrivateKey();
            byte[] priDER = priPrimitive.getEncoded();

            // 编码为base64
            return new Pair<>(encodePem(pubDER), encodePem(priDER));
        } catch (Exception e) {
            // Any failure in generation or encoding surfaces as an unchecked IllegalStateException
            // that keeps the cause.
            throw new IllegalStateException("RSA key pair generation failed", e);
        }
    }

    /**
     * @param data  需解密的Base64编码密文
     * @param key   RSA私钥字节数组
     * @param size  keySize 秘钥位大小，需要填1024、2048等
     * @param trans transformation 建议传 "RSA/ECB/PKCS1Padding"
     * @return 解密后的字节数组
     */
    public static byte[] decrypt(byte[] data, byte[] key, int size, String trans) {
        // Returns null when the decoded input or the key is empty or when the cipher fails,
        // because rsaCrypt reports every error that way.
        return rsaCrypt(decodeBase64Bytes(data), key, size, trans, false);
    }

    /**
     * Takes the raw bytes from the stream and encodes them into a string.
     */
    private static String encodePem(byte aBuffer[]) {
        // Reads the input in chunks of up to 57 bytes, hands each chunk to encoder.encodeAtom in
        // groups of three bytes, and ends each chunk's output with a newline.
        LineEncoder encoder = new LineEncoder();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        InputStream inStream = new java.io.ByteArrayInputStream(aBuffer);

        try {
            // Fixed chunk size; each full chunk becomes one output line.
            byte[] tmpBuffer = new byte[57];

            encoder.out = new java.io.PrintStream(outStream);
            while (true) {
                int lengths = 0;

                // Fills the chunk one byte at a time until it holds 57 bytes or the stream ends.
                while (lengths < 57) {
                    int tmp = inStream.read();
                    if (tmp == -1) {
                        break;
                    }
                    tmpBuffer[lengths] = (byte) tmp;
                    lengths += 1;
                }

                // Input whose length is an exact multiple of 57 stops here after its last full
                // chunk, so no empty line is added; empty input yields an empty string.
                if (lengths == 0) {
                    break;
                }
                int index = 0;
                while (index < lengths) {
                    // The last group of a chunk may hold only 1 or 2 bytes; a 43-byte chunk gives
                    // 14 full groups and then one 1-byte group at index 42.
                    if ((index + 3) <= lengths) {
                        encoder.encodeAtom(outStream, tmpBuffer, index, 3);
                    } else {
                        encoder.encodeAtom(outStream, tmpBuffer, index, (lengths - index));
                    }
                    index += 3;
                }
                encoder.out.println();

                // A short chunk means the stream is exhausted, so no further read is attempted.
                // Example: 100 input bytes give a 57-byte line and then a 43-byte line.
                if (lengths < 57) {
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are rethrown as an Error, which is not an Exception, so the catch in
            // generateRsaKeyPair does not intercept it.
            throw new Error("CharacterEncoder.encodeBuffer internal error");
        }

        return outStream.toString();
    }

    public static String md5Hex(String source) {
        // Null or empty input returns an empty string instead of a digest.
        if (source == null || source.length() == 0) return "";
        // md5
        byte[] buffer = source.getBytes();
        byte[] digesta = null;
        // getBytes above uses the platform default charset, so for non-ASCII text the digest
        // depends on that charset.
        if (buffer != null && buffer.length > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(buffer);
                digesta = digest.digest();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the trace is printed and digesta stays null, so the
                // method returns an empty string.
                e.printStackTrace();
            }
        }
        if (digesta == null) return "";
        // into hex
        char[] toDigits = HEX_UPPER_DIGITS;
        final byte[] data = digesta;
        final int l = data.length;
        if (l <= 0) return "";
        // Two hex characters per byte, so a 16-byte MD5 digest gives a 32-character upper-case
        // string.
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking after sign extension keeps each index in 0..15; for byte 0xA7 the high index
            // is 10, giving 'A', and the low index 7, giving '7'.
            out[j++] = toDigits[(0xF0 & data[i]) >> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * 公钥加密
     *
     * @param data  需加密的消息
     * @param key   RSA公钥字节数组
     * @param size  keySize 秘钥位大小，需要填1024、2048等
     * @param trans transformation 建议传 "RSA/ECB/PKCS1Padding"
     * @return Base64编码的字节数组
     */
    public static byte[] encrypt(byte[] data, byte[] key, int size, String trans) {
        byte[] bytes = rsaCrypt(data, key, size, trans, true);
        // rsaCrypt returns null on empty input or any failure; that becomes an empty array, so
        // this method never returns null.
        if (bytes == null || bytes.length == 0) return new byte[0];
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    private static byte[] concat(byte[] data1, byte[] data2) {
        // Result holds all of data1 followed by all of data2.
        byte[] data = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data, 0, data1.length);
        System.arraycopy(data2, 0, data, data1.length, data2.length);
        return data;
    }

    /**
     * @param data        源数据
     * @param key         公钥/私钥字节数组
     * @param keySize     秘钥位大小，需要填1024、2048等
     * @param trans       transformation 建议传 "RSA/ECB/PKCS1Padding"
     * @param encryptMode 加密: true; 解密: false
     * @return 加/解密后的字节数组
     */
    private static byte[] rsaCrypt(byte[] data, byte[] key, int keySize, String trans,
                                   boolean encryptMode) {
        // Null or empty data or key returns null before any key parsing.
        if (data == null || data.length == 0 || key == null || key.length == 0) return null;

        // 返回的数据
        byte[] resData = null;

        try {
            KeyFactory factory;
            // Below Android P the provider named BC is requested explicitly; from P on the default
            // provider lookup is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                factory = KeyFactory.getInstance("RSA", "BC");
            } else {
                factory = KeyFactory.getInstance("RSA");
            }
            // 转换秘钥
            Key keyObj;
            // Encryption expects an X.509-encoded public key and decryption a PKCS#8-encoded
            // private key; any other encoding throws and ends in a null result.
            if (encryptMode) {// 公钥
                X509EncodedKeySpec keyEncoded = new X509EncodedKeySpec(key);
                keyObj = factory.generatePublic(keyEncoded);
            } else {// 私钥
                PKCS8EncodedKeySpec keyEncoded = new PKCS8EncodedKeySpec(key);
                keyObj = factory.generatePrivate(keyEncoded);
            }

            if (keyObj == null) return null;
            // 初始化
            Cipher cipher = Cipher.getInstance(trans);
            // Cipher.getInstance above throws for an unknown transformation string, which also
            // ends in null.
            cipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keyObj);

            // 每块的最大长度
            int decryptBlock = keySize / 8;
            // Block size in bytes taken from the key size: 2048 bits gives 256.
            int encryptBlock = decryptBlock;

            // 加密PKCS1Padding时减去11字节
            String lowerTrans = trans.toLowerCase();
            // PKCS#1 v1.5 padding takes 11 bytes per block, so each plaintext block is at most 245
            // bytes for a 2048-bit key, while decryption keeps the full 256-byte block.
            if (encryptMode && lowerTrans.endsWith("pkcs1padding")) {
                encryptBlock -= 11;
            }

            // 待加/解密数据的长度
            int inputLen = data.length;
            // 长度是否需要分段加密
            int groupCount = inputLen / encryptBlock;

            // Example with a 2048-bit key and PKCS1 padding: encrypting 500 bytes gives two full
            // 245-byte blocks and a 10-byte tail, three 256-byte outputs, 768 bytes in all;
            // decrypting those 768 bytes gives exactly three blocks and no tail. Input shorter
            // than one block takes the single doFinal below.
            if (groupCount > 0) {
                int left = inputLen;
                int offset = 0;

                byte[] block = new byte[encryptBlock];
                byte[] tmpData = new byte[0];

                for (int i = 0; i < groupCount; i++) {
                    // 按整块加密/解密
                    System.arraycopy(data, offset, block, 0, encryptBlock);

                    // doFinal returns the cipher to its initialized state, so the same instance
                    // handles every block.
                    byte[] encoded = cipher.doFinal(block);
                    tmpData = concat(tmpData, encoded);

                    left -= encryptBlock;
                    offset += encryptBlock;
                }

                // 不足一整块，单独处理
                if (offset != inputLen) {
                    // Reached only for a partial last block; when input is an exact multiple of
                    // the block size, offset already equals inputLen.
                    block = new byte[left];
                    System.arraycopy(data, offset, block, 0, left);

                    byte[] encoded = cipher.doFinal(block);
                    tmpData = concat(tmpData, encoded);
                }

                // 赋值最终结果
                resData = tmpData;
            } else {
                // For decryption this single call is only reached when the input is shorter than
                // one key-sized block.
                resData = cipher.doFinal(data);
            }
        } catch (Exception e) {
            // Any key or cipher error is printed and the method returns null rather than throwing.
            e.printStackTrace();
            resData = null;
        }
        return resData;
    }
}
