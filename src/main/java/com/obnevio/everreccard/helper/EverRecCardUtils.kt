/*
 * Holds stateless static helpers for three jobs: duration text, account-expiry classification, and
 * AES/CBC/PKCS5Padding encryption. The crypto uses a hex "mixed" format in which the 32 hex
 * characters of the IV are spliced into the ciphertext hex at fixed offsets. encryptMixed
 * hex-encodes the result of encryptAes and interleaves it, and decryptMixed splits the string back
 * apart before calling decryptAes. The two mixed methods must therefore keep identical offsets.
 * Handled failures are logged with the "CBC" tag and returned as "" or an empty array instead of
 * being thrown.
 */
package com.obnevio.everreccard.helper

import android.text.TextUtils
import com.clj.fastble.utils.HexUtil
import com.evernote.util.AccountUtils
import com.obnevio.everheadset.helper.EverBudsApolloHelper
import random.RandomUtil
import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EverRecCardUtils {
    /**
     * Hours come from dividing by 3_600, minutes from the remainder divided by 60, and seconds
     * from the value mod 60. A null input returns "00:00".
     */
    @JvmStatic
    fun formatDuration(ms: Long?): String {
        if (ms == null) return "00:00"
        // Negative input is formatted as its absolute value with a leading minus, e.g. -125 gives
        // "-02:05".
        if (ms < 0) return "-${formatDuration(-ms)}"
        val h = ms / 3_600
        val m = (ms % 3_600) / 60
        val s = ms % 60
        // The hour field appears only when h is above zero. 3725 gives h=1, m=2, s=5, so
        // "1:02:05". 125 gives "02:05".
        return if (h > 0) {
            String.format(format = "%d:%02d:%02d", h, m, s)
        } else {
            String.format(format = "%02d:%02d", m, s)
        }
    }

    /**
     * 1-当前账户已过期
     * 2-其他账户已过期
     * 3-账户即将过期
     * 4-账户正常
     */
    @JvmStatic
    fun getAccountType():Int{
        // The checks run in priority order: the current account expired gives 1, then any expired
        // account gives 2, then soon-to-expire gives 3, else 4. An expired account therefore never
        // reports 3.
        if (AccountUtils.accountManager().account.isExpired) {
            return 1
        }
        var isExpired = false
        // Reached only when the current account is not expired. A single expired entry is enough
        // to give 2, and the loop does not stop early.
        AccountUtils.accountManager().getAccounts().forEach {
            if (it.isExpired)
            {
                isExpired = true
            }
        }
        if (isExpired) return 2
        // Either the general expiry flag or the premium one on the current account's info is
        // enough for 3.
        if (AccountUtils.accountManager().account.info().isSoonToExpired
            || AccountUtils.accountManager().account.info().isPremiumSoonToExpired) {
            return 3
        }
        return 4
    }

    /**
     * Returns true only for types 2 and 3. An expired current account (1) and a normal one (4)
     * both give false.
     */
    @JvmStatic
    fun needsUpgrade(): Boolean {
        if (getAccountType() == 4) return false
        return getAccountType() != 1
    }

    /**
     * AES decryption with CBC mode
     * @param content 待解密的原始内容
     * @param key 2 密钥
     * @return 解密后的数据
     */
    @JvmStatic
    fun decryptMixed(content: String?, key: ByteArray?): String {
        // These guards return "" before any splitting, and the key must be at least 16 bytes.
        if (TextUtils.isEmpty(content)) {
            EverBudsApolloHelper.loge("CBC", "decrypt 2 content is null")
            return ""
        }
        if (key == null) {
            EverBudsApolloHelper.loge("CBC", "decrypt 2 key is null")
            return ""
        }
        if (key.size < 16) {
            EverBudsApolloHelper.loge("CBC", "decrypt 2 key error: 2 key length less than 16 bytes.")
            return ""
        }

        // Stays "" unless decryption succeeds, so every failure path returns an empty string.
        var result = ""
        // 从混合内容中取出 IV
        val ivString = if (!TextUtils.isEmpty(content)) {
            // The IV is taken from hex positions 6–12, 16–26 and 32–48, which is 6+10+16 = 32 hex
            // characters, i.e. 16 bytes. Content shorter than 48 characters makes substring throw,
            // and the IV becomes "".
            try {
                content!!.substring(6, 12) + content.substring(16, 26) + content.substring(32, 48)
            } catch (e: Exception) {
                EverBudsApolloHelper.loge("CBC", "getIv exception : " + e.message)
                ""
            }
        } else {
            ""
        }
        // 从混合内容中取出密文
        val encryptedContent = if (!TextUtils.isEmpty(content)) {
            try {
                // The ciphertext is positions 0–6, 12–16 and 26–32 followed by everything from 48
                // on. A 64-character input yields 16 + 16 = 32 hex characters, one 16-byte AES
                // block.
                content!!.substring(0, 6) + content.substring(12, 16) + content.substring(26, 32) + content.substring(48)
            } catch (e: Exception) {
                EverBudsApolloHelper.loge("CBC", "get encryptword exception : " + e.message)
                ""
            }
        } else {
            ""
        }

        if (TextUtils.isEmpty(ivString)) {
            EverBudsApolloHelper.loge("CBC", "decrypt 2 iv is null")
        } else if (TextUtils.isEmpty(encryptedContent)) {
            EverBudsApolloHelper.loge("CBC", "decrypt 2 encrypt content is null")
        } else {
            // The decoded IV must hold at least 16 bytes. Cipher.init in decryptAes rejects a
            // longer IV with InvalidAlgorithmParameterException, which is caught there.
            val iv = HexUtil.hexToBytes(ivString)
            if (TextUtils.isEmpty(encryptedContent)) {
                EverBudsApolloHelper.loge("CBC", "decrypt 4 content is null")
            } else if (key.size < 16) {
                EverBudsApolloHelper.loge("CBC", "decrypt 4 key error: 4 key length less than 16 bytes.")
            } else if (iv.size < 16) {
                EverBudsApolloHelper.loge("CBC", "decrypt 4 iv error: 4 iv length less than 16 bytes.")
            } else {
                try {
                    // decryptAes returns an empty array on failure, which turns into "" here.
                    val registrationBytes = decryptAes(HexUtil.hexToBytes(encryptedContent), key, iv)
                    result = String(registrationBytes, charset("utf-8"))
                } catch (e: UnsupportedEncodingException) {
                    EverBudsApolloHelper.loge("CBC", " cbc decrypt data error" + e.message)
                }
            }
        }

        return result
    }

    /**
     * AES decryption with CBC mode
     * @param input 待解密的数据
     * @param key 6 密钥
     * @param iv 初始向量
     * @return 解密后的数据
     */
    @JvmStatic
    fun decryptAes(input: ByteArray, key: ByteArray, iv: ByteArray?): ByteArray {
        // An empty array is the failure result for both the guards and the caught cipher
        // exceptions.
        var cipherText = ByteArray(0)
        if (input.isEmpty()) {
            EverBudsApolloHelper.loge("CBC", "decrypt 6 content length is 0")
            return cipherText
        } else if (key.size < 16) {
            EverBudsApolloHelper.loge("CBC", "decrypt 6 key error: 6 key length less than 16 bytes.")
            return cipherText
        } else if (iv == null) {
            EverBudsApolloHelper.loge("CBC", "decrypt 6 iv is null")
            return cipherText
        } else if (iv.size < 16) {
            EverBudsApolloHelper.loge("CBC", "decrypt 6 iv error: 6 iv length less than 16 bytes.")
            return cipherText
        }

        // SecretKeySpec accepts any length, but AES only takes 16, 24 or 32 bytes. A 20-byte key
        // passes the guard above, then Cipher.init throws InvalidKeyException and an empty array
        // comes back.
        val skeySpec = SecretKeySpec(key, "AES")

        try {
            // The transformation and IV handling must match encryptAes for round trips to work.
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
            cipherText = cipher.doFinal(input)
        } catch (e: NoSuchAlgorithmException) {
            EverBudsApolloHelper.loge("CBC", "NoSuchAlgorithmException: " + e.message)
        } catch (e: NoSuchPaddingException) {
            EverBudsApolloHelper.loge("CBC", "NoSuchPaddingException: " + e.message)
        } catch (e: InvalidKeyException) {
            EverBudsApolloHelper.loge("CBC", "InvalidKeyException: " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            EverBudsApolloHelper.loge("CBC", "InvalidAlgorithmParameterException: " + e.message)
        } catch (e: IllegalBlockSizeException) {
            EverBudsApolloHelper.loge("CBC", "IllegalBlockSizeException: " + e.message)
        } catch (e: BadPaddingException) {
            // After CBC decryption the PKCS5 padding check fails on a wrong key or altered
            // ciphertext, so this exception is the usual sign of a mismatched key.
            EverBudsApolloHelper.loge("CBC", "BadPaddingException: " + e.message)
            EverBudsApolloHelper.loge("CBC", "key is not right")
        } catch (e: NullPointerException) {
            EverBudsApolloHelper.loge("CBC", "NullPointerException: " + e.message)
        }

        return cipherText
    }

    /**
     * AES encryption with CBC mode
     * @param content 待加密的原始内容
     * @param key 2 密钥
     * @return 加密后的数据
     */
    @JvmStatic
    fun encryptMixed(content: String?, key: ByteArray?): String {
        // These guards mirror decryptMixed: empty content, a null key or a key under 16 bytes
        // gives "".
        if (TextUtils.isEmpty(content)) {
            EverBudsApolloHelper.loge("CBC", "encrypt 2 content is null")
            return ""
        }
        if (key == null) {
            EverBudsApolloHelper.loge("CBC", "encrypt 2 key is null")
            return ""
        }
        if (key.size < 16) {
            EverBudsApolloHelper.loge("CBC", "encrypt 2 key error: 2 key length less than 16 bytes.")
            return ""
        }

        var result = ""
        // A new IV is requested on every call. Its hex travels inside the output, which is how
        // decryptMixed recovers it.
        val ivBytes = RandomUtil.randomBytes(16)
        var encryptedData = ByteArray(0)

        if (TextUtils.isEmpty(content)) {
            EverBudsApolloHelper.loge("CBC", "encrypt 5 content is null")
        } else if (key.size < 16) {
            EverBudsApolloHelper.loge("CBC", "encrypt 5 key error: 5 key length less than 16 bytes.")
        } else if (ivBytes.size < 16) {
            EverBudsApolloHelper.loge("CBC", "encrypt 5 iv error: 5 iv length less than 16 bytes.")
        } else {
            try {
                // The content is encoded as UTF-8, matching the UTF-8 decoding in decryptMixed.
                encryptedData = encryptAes(content!!.toByteArray(charset("utf-8")), key, ivBytes)
            } catch (e: UnsupportedEncodingException) {
                EverBudsApolloHelper.loge("CBC", " cbc encrypt data error" + e.message)
            }
        }

        // An empty array means encryptAes failed, and result stays "".
        if (encryptedData.isNotEmpty()) {
            val ivString = HexUtil.toHexString(ivBytes)
            val encryptedString = HexUtil.toHexString(encryptedData)
            if (!TextUtils.isEmpty(ivString) && !TextUtils.isEmpty(encryptedString)) {
                try {
                    // This is the exact inverse of the split in decryptMixed. PKCS5 always
                    // produces at least one 16-byte block, so the ciphertext hex is never shorter
                    // than the 16 characters these substrings need. For "abc", 3 bytes pad to 16,
                    // giving 32 cipher hex plus 32 IV hex, a 64-character result.
                    result = (encryptedString.substring(0, 6)
                            + ivString.substring(0, 6)
                            + encryptedString.substring(6, 10)
                            + ivString.substring(6, 16)
                            + encryptedString.substring(10, 16)
                            + ivString.substring(16)
                            + encryptedString.substring(16))
                } catch (e: Exception) {
                    EverBudsApolloHelper.loge("CBC", "mix exception: " + e.message)
                }
            }
        }

        return result
    }

    /**
     * AES encryption with CBC mode
     * @param input 待加密的数据
     * @param key 6 密钥
     * @param iv 初始向量
     * @return 加密后的数据
     */
    @JvmStatic
    fun encryptAes(input: ByteArray?, key: ByteArray?, iv: ByteArray): ByteArray {
        // Null or empty input, a null key, a key under 16 bytes or an IV under 16 bytes returns an
        // empty array without encrypting.
        var cipherText = ByteArray(0)
        if (input == null) {
            EverBudsApolloHelper.loge("CBC", "encrypt 6 content is null")
            return cipherText
        } else if (input.isEmpty()) {
            EverBudsApolloHelper.loge("CBC", "encrypt 6 content length is 0")
            return cipherText
        } else if (key == null) {
            EverBudsApolloHelper.loge("CBC", "encrypt 6 key is null")
            return cipherText
        } else if (key.size < 16) {
            EverBudsApolloHelper.loge("CBC", "encrypt 6 key error: 6 key length less than 16 bytes.")
            return cipherText
        } else if (iv.size < 16) {
            EverBudsApolloHelper.loge("CBC", "encrypt 6 iv error: 6 iv length less than 16 bytes.")
            return cipherText
        }

        // As in decryptAes, key lengths other than 16, 24 or 32 fail at Cipher.init and yield an
        // empty array.
        val skeySpec = SecretKeySpec(key, "AES")

        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
            // The output length is (n / 16 + 1) * 16 bytes, so 16 input bytes become 32 output
            // bytes.
            cipherText = cipher.doFinal(input)
        } catch (e: NoSuchAlgorithmException) {
            EverBudsApolloHelper.loge("CBC", "NoSuchAlgorithmException: " + e.message)
        } catch (e: NoSuchPaddingException) {
            EverBudsApolloHelper.loge("CBC", "NoSuchPaddingException: " + e.message)
        } catch (e: InvalidKeyException) {
            EverBudsApolloHelper.loge("CBC", "InvalidKeyException: " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            EverBudsApolloHelper.loge("CBC", "InvalidAlgorithmParameterException: " + e.message)
        } catch (e: IllegalBlockSizeException) {
            EverBudsApolloHelper.loge("CBC", "IllegalBlockSizeException: " + e.message)
        } catch (e: BadPaddingException) {
            EverBudsApolloHelper.loge("CBC", "BadPaddingException: " + e.message)
        } catch (e: NullPointerException) {
            EverBudsApolloHelper.loge("CBC", "NullPointerException: " + e.message)
        }

        return cipherText
    }
}
