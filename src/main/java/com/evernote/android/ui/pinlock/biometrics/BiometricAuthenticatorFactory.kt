/*
 * Chooses the biometric authenticator implementation for the running OS version and serves as a
 * Dagger factory for it. get takes one instance from each provider and passes them to the static
 * create, so injection and direct calls choose the same way. Both crypto object creators are
 * always supplied, but only the one that matches the chosen implementation is used.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import dagger.internal.Factory
import javax.inject.Provider

class BiometricAuthenticatorFactory(
        private val contextProvider: Provider<Context>,
        private val cryptoObjectFactoryProvider: Provider<AbstractBiometricAuthenticator.CryptoObjectCreator<BiometricPrompt.CryptoObject, CancellationSignal>>,
        private val compatCryptoObjectFactoryProvider: Provider<AbstractBiometricAuthenticator.CryptoObjectCreator<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>,
        private val preferenceProvider: Provider<BiometricsPreference>
) : Factory<BiometricAuthenticator> {
    override fun get(): BiometricAuthenticator = create(
            contextProvider.get(),
            cryptoObjectFactoryProvider.get(),
            compatCryptoObjectFactoryProvider.get(),
            preferenceProvider.get()
    )

    companion object {
        @JvmStatic
        fun create(
                context: Context,
                cryptoObjectFactory: AbstractBiometricAuthenticator.CryptoObjectCreator<BiometricPrompt.CryptoObject, CancellationSignal>,
                cryptoObjectFactoryCompat: AbstractBiometricAuthenticator.CryptoObjectCreator<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
                biometricsPreferenceInterface: BiometricsPreference
        ): BiometricAuthenticator =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) BiometricPromptAuthenticator(
                        context,
                        cryptoObjectFactory,
                        biometricsPreferenceInterface
                )
                else DeviceFingerprintAuthenticator(context, cryptoObjectFactoryCompat, biometricsPreferenceInterface)
    }
}
