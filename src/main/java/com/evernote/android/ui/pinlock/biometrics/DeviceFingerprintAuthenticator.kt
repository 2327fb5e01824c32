/*
 * Performs fingerprint authentication through FingerprintManagerCompat on devices below Android P.
 * authenticate wraps the work in an Observable subscribed on the io scheduler and turns any stream
 * error into a final result. The callback maps compat events to results. Unlike the prompt path,
 * failed matches and help messages emit TRY_AGAIN and keep the stream open, so one subscription
 * can emit several results before success or an error ends it.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.evernote.android.ui.pinlock.biometrics.AbstractBiometricAuthenticator.CryptoObjectCreator
import com.evernote.android.ui.pinlock.biometrics.AbstractBiometricAuthenticator.CryptoObjectFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.FAILED_TOO_OFTEN
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.FINGERPRINT_RESET
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.NOT_RECOGNIZED
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.TRY_AGAIN
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.UNKNOWN
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationSuccess
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

class DeviceFingerprintAuthenticator(
        context: Context,
        cryptoObjectFactory: CryptoObjectCreator<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
        biometricsPreference: BiometricsPreference
) : AbstractBiometricAuthenticator<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>(
        context, cryptoObjectFactory, biometricsPreference
) {

    /**
     * onErrorReturn emits one mapped result and then completes, so subscribers never receive
     * onError from this stream.
     */
    override fun authenticate(): Observable<BiometricAuthenticator.AuthenticationResult> =
            Observable.create(FingerprintAuthSubscriber(this))
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(ThrowableToResultMapper)

    override fun usesBiometricPrompt(): Boolean = false

    class CryptoObjectFactoryCompat : CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>() {
        override fun createCancellationSignal() = androidx.core.os.CancellationSignal()

        override fun create(forceNewKey: Boolean) = FingerprintManagerCompat.CryptoObject(createCipher(forceNewKey))
    }

    private object ThrowableToResultMapper : (Throwable) -> BiometricAuthenticator.AuthenticationResult {
        /**
         * For example, if a fingerprint was enrolled after the key was built on Android N or later
         * and the resulting KeyPermanentlyInvalidatedException reaches the stream, the user sees
         * FINGERPRINT_RESET. Every other throwable becomes UNKNOWN.
         */
        override fun invoke(throwable: Throwable) = if (throwable is KeyPermanentlyInvalidatedException) FINGERPRINT_RESET else UNKNOWN
    }

    class FingerprintAuthenticationCallback(
            private val startTime: Long,
            private val emitter: ObservableEmitter<BiometricAuthenticator.AuthenticationResult>

    ) : FingerprintManagerCompat.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // 7 is the lockout error code; a lockout right after starting counts as too many attempts
            emitter.onNext(
                    if (errorCode == 7 && (System.currentTimeMillis() - startTime) < 200L)
                        FAILED_TOO_OFTEN
                    else
                        NOT_RECOGNIZED
            )
            emitter.onComplete()
        }

        /**
         * A rejected finger is recoverable, so the emitter is not completed and later callbacks
         * can still emit.
         */
        override fun onAuthenticationFailed() = emitter.onNext(TRY_AGAIN)

        /**
         * Help hints are reported the same way as failed matches, as a recoverable TRY_AGAIN.
         */
        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) = emitter.onNext(TRY_AGAIN)

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            // Success is the only result besides an error that ends the stream.
            emitter.onNext(AuthenticationSuccess)
            emitter.onComplete()
        }
    }
}
