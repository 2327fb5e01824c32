/*
 * Rx source that starts one fingerprint authentication for each subscriber. It takes a crypto
 * object and a cancellation signal from the authenticator's factory and ties the signal to the
 * emitter, so disposing the subscription cancels the scan. It then hands
 * FingerprintManagerCompat.authenticate a callback that holds the emitter and the start time, and
 * results reach subscribers through that callback.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.NoSuchPaddingException

class FingerprintAuthSubscriber(val authenticator: DeviceFingerprintAuthenticator) :
    ObservableOnSubscribe<BiometricAuthenticator.AuthenticationResult> {

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class
    )
    override fun subscribe(emitter: ObservableEmitter<BiometricAuthenticator.AuthenticationResult>) {
        val cryptoObject = authenticator.cryptoObjectFactory.create(false) as FingerprintManagerCompat.CryptoObject
        val cancellationSignal = authenticator.cryptoObjectFactory.createCancellationSignal() as CancellationSignal
        // Registered before the scan starts, so a dispose at any later point reaches the signal.
        emitter.setCancellable(CancellationSignalCanceller2(cancellationSignal))
        // The callback is given the wall-clock start time in milliseconds along with the emitter
        // it reports to.
        authenticator.fingerprintManager.authenticate(
            cryptoObject, 0, cancellationSignal,
            DeviceFingerprintAuthenticator.FingerprintAuthenticationCallback(System.currentTimeMillis(), emitter), null
        )
    }
}
