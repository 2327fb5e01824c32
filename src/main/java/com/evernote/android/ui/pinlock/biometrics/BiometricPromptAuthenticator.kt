/*
 * Authenticates with the platform BiometricPrompt on API 28 and later, using one prompt for each
 * subscription to the returned Observable. Each subscription loads or creates the keystore-backed
 * cipher, builds the prompt, registers cancellation on the emitter and starts authentication. The
 * callback turns the outcome into one result followed by completion, and callbacks are delivered
 * on the main executor.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import com.evernote.android.ui.pinlock.biometrics.AbstractBiometricAuthenticator.CryptoObjectCreator
import com.evernote.android.ui.pinlock.biometrics.AbstractBiometricAuthenticator.CryptoObjectFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.FAILED_TOO_OFTEN
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationErrorType.NOT_RECOGNIZED
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationResult
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator.AuthenticationSuccess
import com.obnevio.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@RequiresApi(28)
class BiometricPromptAuthenticator(
        context: Context,
        cryptoObjectFactory: CryptoObjectCreator<CryptoObject, CancellationSignal>,
        biometricsPreference: BiometricsPreference
) : AbstractBiometricAuthenticator<CryptoObject, CancellationSignal>(
        context, cryptoObjectFactory, biometricsPreference
) {
    private val promptBuilder: PromptBuilderFactory = PromptBuilder()

    /**
     * There is no subscribeOn here, unlike the fingerprint path, so loading or generating the key
     * runs on the subscribing thread.
     */
    override fun authenticate(): Observable<AuthenticationResult> =
            Observable.create<AuthenticationResult> { emitter ->
                val cryptoObject = cryptoObjectFactory.create(forceNewKey = false)
                // The lambda runs only when the negative button is pressed, which is after
                // authentication has started. It replaces the emitter's cancellable with one built
                // from the dialog.
                val prompt = promptBuilder.buildPrompt(context) {
                    emitter.setCancellable(DialogCancelHandle(it))
                }
                // Recorded to measure how soon an error arrives; PromptAuthenticationCallback
                // compares it against a 200 ms threshold.
                val startTime = System.currentTimeMillis()
                val cancellationSignal = cryptoObjectFactory.createCancellationSignal()
                // Disposing the subscription cancels the signal, which stops the pending prompt.
                emitter.setCancellable(CancellationSignalCanceller(cancellationSignal))
                prompt.authenticate(
                        cryptoObject,
                        cancellationSignal,
                        context.mainExecutor,
                        PromptAuthenticationCallback(emitter, startTime)
                )
            }

    override fun usesBiometricPrompt() = true

    class BiometricPromptCryptoObjectFactory : CryptoObjectFactory<CryptoObject, CancellationSignal>() {
        override fun create(forceNewKey: Boolean) = CryptoObject(createCipher(forceNewKey))

        /**
         * A new signal is made for each call, because one that has been cancelled cannot be
         * reused.
         */
        override fun createCancellationSignal(): CancellationSignal  = CancellationSignal()
    }

    private class PromptBuilder : PromptBuilderFactory {
        @RequiresApi(28)
        override fun buildPrompt(context: Context, negativeCallback: (DialogInterface) -> Unit) =
                BiometricPrompt.Builder(context)
                        .setTitle(context.resources.getString(R.string.pinlock_biometric_prompt_title))
                        .setNegativeButton(
                                context.resources.getString(R.string.pinlock_biometric_prompt_negative_button),
                                context.mainExecutor,
                                DialogInterface.OnClickListener { d, _ -> negativeCallback(d) }
                        )
                        .build()
    }

    interface PromptBuilderFactory {
        fun buildPrompt(context: Context, negativeCallback: (DialogInterface) -> Unit): BiometricPrompt
    }

    class PromptAuthenticationCallback(
            private val emitter: ObservableEmitter<AuthenticationResult>,
            private val startTime: Long
    ) : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // A user cancel completes the stream first, so the onNext and onComplete that follow
            // are dropped and the subscriber sees only completion.
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                emitter.onComplete()
            }
            // A lockout reported within 200 ms of starting means the device was already locked
            // out. For example, a lockout after 150 ms gives FAILED_TOO_OFTEN, but one after 5000
            // ms gives NOT_RECOGNIZED, as does any other error code.
            emitter.onNext(
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT && (System.currentTimeMillis() - startTime) < 200L)
                        FAILED_TOO_OFTEN
                    else
                        NOT_RECOGNIZED
            )
            emitter.onComplete()
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            emitter.onNext(AuthenticationSuccess)
            emitter.onComplete()
        }

        /**
         * A single failed match or a help hint emits nothing, so the stream stays open until
         * success or an error.
         */
        override fun onAuthenticationFailed() {}

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {}
    }
}
