/*
 * Once a support check returns true, this toggles the saved face/fingerprint unlock setting. It
 * inverts the stored flag, shows the new value on the settings switch, saves it, shows a short
 * toast and logs a tracking event.
 */
package com.obnevio.privatelock.ui.activity

import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.privatelock.util.isFaceFingerPrintEnabled
import com.obnevio.privatelock.util.setFaceFingerPrintStatus

internal class PLSettingFaceFingerLambda(
        private val activity: PLSettingActivity
) : (Boolean) -> Unit {
    override fun invoke(isSupport: Boolean) {
        if (isSupport) {
            activity.run {
                // The new state comes from the stored flag, not from the switch, so a stored false
                // gives isOpen true.
                val isOpen = !isFaceFingerPrintEnabled()
                findViewById<SwitchCompat>(R.id.face_finger_switcher).isChecked = isOpen
                setFaceFingerPrintStatus(isOpen)
                ToastUtils.makeText(if (isOpen) getString(R.string.private_lock_setting_face_finger_open)
                else getString(R.string.private_lock_setting_face_finger_close), Toast.LENGTH_SHORT).show()

                // The event label records which way the setting went.
                Tracker.trackEvent("privacy_lock", "click", if (isOpen) "touch id_on" else "touch id_off", null)
            }
        }
    }
}
