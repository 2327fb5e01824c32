/*
 * Packs a key/value pair into a length-prefixed byte packet and reads one back. Each instance
 * makes a random 24-character token. encode optionally gzips the value, encrypts it with that
 * token through encryptDesEde, wraps the token with an RSA public key, and joins the key, the
 * wrapped token and the ciphertext through packChunks. decode reads a key chunk and a value chunk,
 * decrypts the value with the instance's own token, and unzips it when the payload is flagged
 * compressed.
 */
package codec;

import com.evernote.android.camera.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;

import com.obnevio.everheadset.SoldeLioArrayUtils;

import codec.Base64Codec;
import encoding.GzipCodec;

public final class PacketCodec {
    private String token; // санамсаргүй үүсгэсэн түлхүүр

    public PacketCodec(boolean compress) {
        Random rand = new SecureRandom();
        StringBuilder randomText = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            // Each of the 24 positions picks uppercase, lowercase or a digit with equal chance;
            // the rounding keeps letters within 'A' to 'Z' and 'a' to 'z'.
            switch (rand.nextInt(3)) {
                case 0:
                    randomText.append(String.valueOf((char) (int) Math.round(rand.nextDouble() * 25.0 + 'A')));
                    break;
                case 2:
                    randomText.append(String.valueOf(rand.nextInt(10)));
                    break;
                case 1:
                    randomText.append(String.valueOf((char) (int) Math.round(rand.nextDouble() * 25.0 + 'a')));
                    break;
            }
        }
        token = randomText.toString();
    }

    /**
     * Бичлэгүүдийг нийлүүлж нэг ширхэг packet болгож өгөгдсөн өгөгдлийг хоёртын
     * массив болгон хувиргана. Бичлэг бүрийн өмнө 5 оронтой урт бичигдэнэ.
     */
    private static byte[] packChunks(byte[]... chunks) {
        ByteArrayOutputStream chunkStream = null;
        DataOutputStream chunkWriter = null;
        byte[] chunkBytes = null;

        // Бичлэг байхгүй бол null буцаана
        if (chunks.length == 0) {
            return null;
        }

        try {
            chunkStream = new ByteArrayOutputStream();
            chunkWriter = new DataOutputStream(chunkStream);

            for (int i = 0; i < chunks.length; i++) {
                int chunkLength = chunks[i].length;
                // A 3-byte chunk "abc" is written as "00003abc". The reader expects exactly five
                // digits, so chunks must stay under 100,000 bytes. A null chunk throws, which is
                // caught and leaves the result null.
                chunkWriter.write(String.format(Locale.US, "%05d", chunkLength).getBytes(StandardCharsets.US_ASCII));
                chunkWriter.write(chunks[i]);
            }
            chunkWriter.flush();
            chunkBytes = chunkStream.toByteArray();
        } catch (Exception e) {
        } finally {
            if (chunkStream != null) {
                try {
                    chunkStream.close();
                } catch (Exception e) {
                    // swallow
                }
            }
            if (chunkWriter != null) {
                try {
                    chunkWriter.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
        return chunkBytes;
    }

    /**
     * Packet-ийг задалж түлхүүр, утгын хос болгоно
     */
    public final KeyValuePair decode(CompressedPayload compressedPayload) {
        ByteArrayInputStream byteArrayInputStream = null;
        String key = null;
        String value = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(compressedPayload.data);

            byte[] keyLengthChunk = new byte[5];
            // Reads a five-digit ASCII length, then that many key bytes; a malformed length
            // throws, and the method returns null.
            byteArrayInputStream.read(keyLengthChunk);
            byte[] keyChunk = new byte[Integer.parseInt(new String(keyLengthChunk))];
            byteArrayInputStream.read(keyChunk);
            key = new String(keyChunk);

            byte[] valueLengthChunk = new byte[5];
            byteArrayInputStream.read(valueLengthChunk);
            int valueLength = Integer.parseInt(new String(valueLengthChunk));
            // A zero value length leaves value null, giving a pair with only a key.
            if (valueLength > 0) {
                byte[] valueChunk = new byte[valueLength];
                byteArrayInputStream.read(valueChunk);
                // The token is random per instance, so decryption succeeds only for data encrypted
                // by this same instance.
                valueChunk = HexUtil.decryptDesEde(token, valueChunk);
                if (compressedPayload.compressed) {
                    valueChunk = GzipCodec.decompress(valueChunk);
                }
                value = new String(valueChunk);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (key != null || value != null) {
            return new KeyValuePair(key, value);
        }
        return null;
    }

    /**
     * Хос утгаас packet үүсгэнэ. Утгыг шаардлагатай бол компресс хийж нууцлаад,
     * нууц түлхүүрийг RSA-аар нууцална. Компресс амжилтгүй бол тэмдэглэгээ нь false болно.
     */
    public final CompressedPayload encode(KeyValuePair keyValuePair, boolean compress) {
        // getBytes() uses the platform default charset; a null key or value throws
        // NullPointerException out of encode.
        byte[] key = keyValuePair.key.getBytes();
        byte[] value = keyValuePair.value.getBytes();
        boolean compressed = compress;
        if (compress) {
            try {
                value = GzipCodec.compress(value);
            } catch (Exception e) {
                // The raw bytes are then encrypted instead, and the flag tells a reader not to
                // decompress.
                compressed = false;
            }
        }
        byte[] token = this.token.getBytes(StandardCharsets.UTF_8);

        // The value is encrypted under the token string before the token itself is wrapped.
        byte[] desChunk = HexUtil.encryptDesEde(this.token, value);

        // нууц түлхүүрээ RSA ийн нийтийн түлхүүрээр нууцлана
        String publicKeyString = SoldeLioArrayUtils.encodedString;
        byte[] desKeyChunk = null;
        ByteArrayOutputStream keyEncryptOutputStream = null;
        try {
            // The Base64 text is decoded as an X.509 public key; any failure in parsing or
            // encryption leaves desKeyChunk null.
            byte[] keyBytes = Base64Codec.decode(publicKeyString);

            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
            Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] data = token;
            int inputLength = data.length;
            int blockSize = encryptCipher.getBlockSize();
            byte[] bytes;
            keyEncryptOutputStream = new ByteArrayOutputStream();
            for (int offset = 0; offset < inputLength; offset += blockSize) {
                // The token bytes are cut into pieces no longer than the cipher's block size, and
                // each piece's RSA output is appended in order.
                int nextBlockSize = inputLength - offset < blockSize ? inputLength - offset : blockSize;
                bytes = encryptCipher.doFinal(data, offset, nextBlockSize);
                keyEncryptOutputStream.write(bytes);
            }
            desKeyChunk = keyEncryptOutputStream.toByteArray();
        } catch (Exception e) {
        } finally {
            if (keyEncryptOutputStream != null) {
                try {
                    keyEncryptOutputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        // Packet order is key, RSA-wrapped token, encrypted value, each length-prefixed; a null
        // desKeyChunk makes packChunks fail, so the payload carries a null packet.
        byte[] packet = packChunks(key, desKeyChunk, desChunk);
        return new CompressedPayload(compressed, packet);
    }
}
