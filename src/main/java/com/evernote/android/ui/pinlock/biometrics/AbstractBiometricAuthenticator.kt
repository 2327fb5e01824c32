/*
 * Shared base for both biometric authenticators. Capability checks read the keyguard and
 * fingerprint manager, which are created lazily on first use. The nested factory builds AES/CBC
 * ciphers backed by an Android Keystore key stored under one fixed alias. createCipher reuses the
 * stored key unless a new one is requested or loading fails, and otherwise generates a key that
 * needs user authentication. createNewSecretKey runs that generation on the io scheduler.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.KeyguardManager
import android.content.Context
import android.content.Context.KEYGUARD_SERVICE
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

abstract class AbstractBiometricAuthenticator<CryptoObject, CancellationSignal>(
        protected val context: Context,
        val cryptoObjectFactory: CryptoObjectCreator<CryptoObject, CancellationSignal>,
        private val biometricsPreference: BiometricsPreference
) : BiometricAuthenticator {

    private val keyguardManager = lazy { context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager }

    val fingerprintManager by lazy { FingerprintManagerCompat.from(context) }

    /**
     * [FingerprintManagerCompat.hasEnrolledFingerprints] may throw a [SecurityException];
     * that is treated as no enrolled fingerprints.
     */
    override fun hasEnrolledFingerprints(): Boolean = try {
        fingerprintManager.hasEnrolledFingerprints()
    } catch (se: SecurityException) {
        false
    }

    override fun createNewSecretKey(): Completable {
        // The crypto object is discarded; the call is made only so that a fresh key is generated
        // and stored in the keystore under KEY_NAME.
        return Completable.fromAction { cryptoObjectFactory.create(true) }
                .subscribeOn(Schedulers.io())
    }

    override fun hasSecureLockScreen(): Boolean = keyguardManager.value.isKeyguardSecure

    /**
     * Both conditions must hold, so removing the secure lock screen or every enrolled fingerprint
     * disables biometrics even when the preference is on.
     */
    override fun isEnabled(): Boolean = biometricsPreference.isPreferenceEnabled() && isSetup()

    /**
     * isEnabled depends on this check as well, so a secure keyguard and at least one enrolled
     * fingerprint are needed for both.
     */
    override fun isSetup(): Boolean = keyguardManager.value.isKeyguardSecure && hasEnrolledFingerprints()

    override fun supported(): Boolean = fingerprintManager.isHardwareDetected

    companion object {
        private const val KEY_NAME = "Evernote_Pin_Lock_Fingerprint"
    }

    interface CryptoObjectCreator<out CryptoObject, out CancellationSignal> {
        fun create(forceNewKey: Boolean): CryptoObject

        fun createCancellationSignal(): CancellationSignal
    }

    abstract class CryptoObjectFactory<out CryptoObject, out CancellationSignal> : CryptoObjectCreator<CryptoObject, CancellationSignal> {
        /**
         * Holds the first key that loads successfully for the life of this factory. Kotlin lazy
         * does not cache an exception from its initializer, so a failed load is tried again on the
         * next access.
         */
        private val lazySecretKey = lazy(KeystoreSecretKeyProvider)

        protected fun createCipher(forceNewKey: Boolean): Cipher {
            // Reuse the stored key unless a new one is requested or it cannot be loaded
            val secretKey = (if (forceNewKey) null else {
                try {
                    // A load failure, for example when no key exists yet, turns into null and
                    // falls through to generating a new key.
                    lazySecretKey.value
                } catch (e: Exception) {
                    null
                }
            }) ?: KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).apply {
                setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // The key can be used only after the user authenticates, so the cipher is meant to
                // be unlocked through the crypto object passed to the biometric API.
                setUserAuthenticationRequired(true)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N onward, enrolling a new fingerprint invalidates the key;
                    // DeviceFingerprintAuthenticator maps the resulting
                    // KeyPermanentlyInvalidatedException to FINGERPRINT_RESET.
                    setInvalidatedByBiometricEnrollment(true)
                }
            }.let {
                // The generated key is stored in the keystore under KEY_NAME, so a later load by
                // KeystoreSecretKeyProvider finds it.
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                        .run {
                            init(it.build())
                            generateKey()
                        }
            }
            // The transformation must match the block mode and padding set on the key spec above,
            // or init fails.
            return Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
                init(Cipher.ENCRYPT_MODE, secretKey)
            }
        }

        private object KeystoreSecretKeyProvider : () -> SecretKey {

            override fun invoke(): SecretKey {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // getKey returns null when the alias is absent, and the cast to the non-null
                // SecretKey then throws; createCipher catches that and generates a key.
                return keyStore.getKey(KEY_NAME, null) as SecretKey
            }

        }
    }
}
