/*
 * Wraps several deferred actions in one Runnable, with type choosing the action and target cast to
 * the object that action works on. Types 0 to 3 each call into a screen. Any other type
 * recursively deletes target as a File, so callers must pass a File for those values.
 */
package com.obnevio.ai.preview.fragment

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everheadset.ui.DialogActionListener
import com.obnevio.everheadset.ui.SoldeLioSettingActivity
import com.obnevio.everheadset.ui.SettingDismissListenerThree
import com.obnevio.main.activity.MainActivity
import com.obnevio.wallet.TranscriptionsPaymentActivity
import java.io.File

class DispatchRunnable(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> BindMobileAIPreviewGuideFragment.focusCode(target as BindMobileAIPreviewGuideFragment)
            1 -> {
                val activity = target as SoldeLioSettingActivity
                // Builds a cancelable dialog: its cancel button uses the shared
                // SettingDismissListenerThree instance, and its retry button uses a
                // DialogActionListener built from the activity and 0.
                ENAlertDialogBuilder(activity).setCancelable(true)
                    .setMessage(R.string.calrazo_download_firmware_failed)
                    .setNegativeButton(R.string.cancel, SettingDismissListenerThree.INSTANCE)
                    .setPositiveButton(R.string.calrazo_retry, DialogActionListener(activity, 0)).show()
            }
            2 -> MainActivity.showPrivacyLockMask(target as MainActivity)
            3 -> TranscriptionsPaymentActivity.retryPolling(target as TranscriptionsPaymentActivity)
            else -> io.sentry.util.FileUtils.deleteRecursively(target as File)
        }
    }
}
