/*
 * Encrypts the private-lock password with an RSA public key fetched from the server, and keeps a
 * separately encrypted copy in account preferences. encryptPassword fetches the server key through
 * PrivateLockRepository and caches it, fetching again whenever the cache is null or no longer
 * valid. saveLockPwdToLocal and readLockPwdFromLocal write and read the same preference key.
 * Either path can first replace the password with its lowercased MD5 hex digest. Every public
 * method catches every Throwable: on failure it returns an empty string or returns without
 * writing.
 */
package com.obnevio.privatelock.util

import com.evernote.Evernote
import com.evernote.android.collect.UriConverters.log
import com.obnevio.privatelock.bean.CloudRsaKey
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.utils.AccountPrefs
import java.util.Locale

object PrivateLockEncrypt {

    private val repository by lazy { PrivateLockRepository() }

    /**
     * Holds the last server key that passed isValid(); encryptPassword clears it before asking for
     * a new one.
     */
    private var cachedRsaKey: CloudRsaKey? = null

    /**
     * Returns true only when the response succeeded, carried data and that data is valid;
     * otherwise the cache is left as it was.
     */
    private suspend fun reqCloudRsaKey(): Boolean {
        log("lock_encrypt reqCloudRsaKey")
        val response = repository.getPublicRsaKey()
        if (response.isSuccess()) {
            response.data?.let {
                if (it.isValid()) {
                    cachedRsaKey = it
                    return true
                }
            }
        }
        return false
    }

    /**
     * 使用服务端rsa公钥加锁密码加密
     * @param plaintextPwd 不允许null 或者toStringn后，文本是null的数据
     *  isUserEncode = true 则会被MD5加密，然后转小写作为加锁密码进行服务端rsa公钥加密
     *  isUserEncode = false 则直接作为加锁密码进行服务端rsa公钥加密
     */
    suspend fun encryptPassword(plaintextPwd : String ,isUserEncode: Boolean) : String {
        return  try {
            var inputPwd = plaintextPwd
            if (isUserEncode) {
                inputPwd = RsaCryptoUtil.md5Hex(inputPwd).lowercase(Locale.getDefault())
            }
            // Asks for a new key when none is cached or the cached one has stopped being valid.
            if (cachedRsaKey == null || cachedRsaKey?.isValid() == false) {
                log("lock_encrypt 服务端公钥不可用")
                cachedRsaKey = null
                if (!reqCloudRsaKey()) {
                    // Thrown so that the catch below turns a failed key request into an empty
                    // result.
                    throw  RuntimeException("lock_encrypt 服务端公钥 请求失败")
                }
            }
            // Newlines are stripped from the key text before Base64 decoding; a null result from
            // encrypt becomes an empty byte array, so the method returns "".
            String(RsaCryptoUtil.encrypt(
                    inputPwd.toByteArray(),
                    RsaCryptoUtil.decodeBase64Bytes((cachedRsaKey?.publicKey?.replace("\n","")?:"").toByteArray()),
                    1024, "RSA/ECB/PKCS1Padding"
                ) ?: byteArrayOf())
        } catch (e:Throwable){
            // An empty return is the only failure signal, so callers must treat "" as "not
            // encrypted".
            log("lock_encrypt encryptedPlaintextPwd fail $e")
            ""
        }
    }

    /**
     * 从SharedPreferences本地获取锁的的密码 已加密 仍小写
     * @return 获取的本地锁的密码
     */
    fun readLockPwdFromLocal(): String {
        // Returns "" when nothing is stored or when decoding or decryption throws; otherwise it
        // decrypts the stored string's bytes.
        return  try {
            AccountPrefs.getString(
                Evernote.getAppContext(),
                "key_for_private_lock_p",
                ""
            ).let { rsaEncryPwd ->
                if (rsaEncryPwd.isEmpty()){
                    ""
                } else {
                    String(RsaCryptoUtil.decrypt(
                        rsaEncryPwd.toByteArray(),
                        RsaCryptoUtil.decodeBase64("LOCAL_RSA_PRIVATE_KEY_PLACEHOLDER"),
                        1024, "RSA/ECB/PKCS1Padding"
                    ).also { log("lock_encrypt readLockPwdFromLocal") })
                }
            }
        } catch (e: Throwable){
            log("lock_encrypt readLockPwdFromLocal fail $e")
            ""
        }
    }

    /**
     *  保存锁的密码到本地
     *  @param originPwd 没加密
     *  @param isUserEncode 是否需要MD5加密
     *  isUserEncode = true 加密方案是先md5加密，然后转小写
     *  isUserEncode = false 不会加密，转小写
     *  最后用本地公钥加密
     */
    fun saveLockPwdToLocal(originPwd : String ,isUserEncode: Boolean) {
        log("lock_encrypt saveLockPwdToLocal")
        try {
            // An empty password returns early and leaves any stored value unchanged.
            if (originPwd.isEmpty()) return
            val useKey= if (isUserEncode){
                RsaCryptoUtil.md5Hex(originPwd).lowercase(Locale.getDefault())
            } else {
                // Unlike encryptPassword, the non-MD5 path also lowercases the plaintext, so "AbC"
                // is stored as "abc".
                originPwd.lowercase(Locale.getDefault())
            }
            val encryptData = RsaCryptoUtil.encrypt(
                useKey.toByteArray(),
                RsaCryptoUtil.decodeBase64("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2jO50s2JPWP8LedcPHLR5AvVFY/HlURkwNF7dA9pPpIqmiD/suTYa1tY/FSGLmN/MlkPeFwP5ulaf6g2Sxphhku9eGM3hNR6K+d4X6gXTksUu+bsnZ1rnq1NK0CqWEtc0dZ46PzvZ4/6uaVgRlcAlJcHMEX3pne/yI1W6rASxHwIDAQAB"),
                1024, "RSA/ECB/PKCS1Padding"
            )
            log("lock_encrypt saveLockPwdToLocal")
            // Stored as a String built from the encrypted bytes; readLockPwdFromLocal turns it
            // back into bytes with toByteArray before decrypting.
            val rsaEncryPwd=String(encryptData)
            AccountPrefs.putString(Evernote.getAppContext(),"key_for_private_lock_p",rsaEncryPwd)
        } catch (e: Throwable){
            log("lock_encrypt saveLockPwdToLocal fail $e")
        }
    }
}
