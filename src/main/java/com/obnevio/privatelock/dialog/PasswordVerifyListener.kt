/*
 * After a password check passes, reports true to the dialog's result callback if one is set, then
 * dismisses the dialog even after its state is saved.
 */
package com.obnevio.privatelock.dialog

import com.obnevio.privatelock.util.BiometricVerifier

class PasswordVerifyListener(private val dialog: PLPasswordVerifyDialog) :
    BiometricVerifier.PasswordVerifyCallback {
    override fun onSuccess() {
        dialog.getCallbacks().getOnResult()?.invoke(true)
        dialog.dismissAllowingStateLoss()
    }

    override fun onError(state: Int, errorMessage: CharSequence) {
    }


}
