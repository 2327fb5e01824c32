package com.obnevio.privatelock.dialog

import com.obnevio.privatelock.util.BiometricVerifier

class PasswordVerifyListener(private val dialog: PLPasswordVerifyDialog) :
    BiometricVerifier.PasswordVerifyCallback {
    override fun onVerifySuccess() {
        // Report success before dismissing. The state-loss variant avoids a throw if the host
        // already saved state.
        dialog.callbacks.onVerifyResult?.invoke(true)
        dialog.dismissAllowingStateLoss()
    }

    override fun onPasswordChanged(state: Int, errorMessage: CharSequence?) {
    }


}
