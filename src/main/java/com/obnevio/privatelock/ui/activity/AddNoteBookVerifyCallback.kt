/*
 * Turns a biometric verification result into a boolean callback. Success passes true; any error
 * passes false, and its code and message are dropped.
 */
package com.obnevio.privatelock.ui.activity

import com.obnevio.privatelock.util.BiometricVerifier

class AddNoteBookVerifyCallback(private val callback: (Boolean) -> Unit) : BiometricVerifier.PasswordVerifyCallback {
    override fun onSuccess() {
        callback(true)
    }

    override fun onError(errCode: Int, errString: CharSequence) {
        callback(false)
    }
}
