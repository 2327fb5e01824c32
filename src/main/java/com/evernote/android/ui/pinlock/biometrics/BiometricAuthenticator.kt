/*
 * Contract for the pin lock's biometric check. It covers capability queries, key renewal, and
 * authenticate, which emits AuthenticationResult values. A result is either the success singleton
 * or an error type that says whether to retry, which message to show and whether the key is gone.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.annotation.StringRes
import com.obnevio.R
import io.reactivex.Completable
import io.reactivex.Observable

interface BiometricAuthenticator {

    fun usesBiometricPrompt(): Boolean

    fun authenticate(): Observable<AuthenticationResult>

    fun hasEnrolledFingerprints(): Boolean

    fun createNewSecretKey(): Completable

    fun hasSecureLockScreen(): Boolean

    fun isEnabled(): Boolean

    fun isSetup(): Boolean

    fun supported(): Boolean

    interface AuthenticationResult

    object AuthenticationSuccess : AuthenticationResult

    /**
     * Constructor arguments are, in order: recoverable, message string, key permanently
     * invalidated. TRY_AGAIN is the only recoverable type, and FINGERPRINT_RESET is the only one
     * that marks the key as invalidated.
     */
    enum class AuthenticationErrorType(
            private val mRecoverable: Boolean,
            @StringRes private val mMessageId: Int,
            private val mKeyPermanentlyInvalidated: Boolean
    ) : AuthenticationResult {
        UNKNOWN(false, R.string.pinlock_fingerprint_error_unknown, false),
        FAILED_TOO_OFTEN(false, R.string.pinlock_fingerprint_error_failed_too_often, false),
        NOT_RECOGNIZED(false, R.string.pinlock_fingerprint_error_permanently, false),
        TRY_AGAIN(true, R.string.pinlock_fingerprint_error_try_again, false),
        FINGERPRINT_RESET(false, R.string.pinlock_fingerprint_error_invalidated, true);

        fun keyPermanentlyInvalidated(): Boolean = mKeyPermanentlyInvalidated

        @StringRes
        fun messageId(): Int = mMessageId

        fun recoverable(): Boolean = mRecoverable
    }
}
