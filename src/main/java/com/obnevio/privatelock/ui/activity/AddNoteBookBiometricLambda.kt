/*
 * When the support check reports true, this flips the biometric-verify switch on the add-lock
 * screen; when it reports false, the switch is left as it is.
 */
package com.obnevio.privatelock.ui.activity

import androidx.appcompat.widget.SwitchCompat
import com.obnevio.R

internal class AddNoteBookBiometricLambda(
        private val activity : AddNoteBookLockActivity
) : (Boolean) -> Unit {
    override fun invoke(isSupport: Boolean) {
        if (isSupport) {
            activity.findViewById<SwitchCompat>(R.id.sc_biometric_verify).run {
                isChecked = !isChecked
            }
        }
    }
}
