/*
 * Type 0 forwards a note id string to the preview activity, and type 1 only logs whether a
 * device-info update succeeded. Any other type treats the value as an authorization result for the
 * graph screen. A true result stores a per-user flag and then swaps the processing fragment into
 * the graph container; false does nothing.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.jalnolix.ui.GraphProcessingFragment
import com.obnevio.jalnolix.ui.JalnoLixActivity
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLog

class DeviceInfoObserver(val target: Any, val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                LongImagePreviewActivity.onNoteGuidChanged(target as LongImagePreviewActivity, value as String)
            }
            1 -> {
                // The value must be a non-null Boolean; success is logged at level 4, failure at
                // level 5.
                if (value as Boolean) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "[EVER_PIN] -  update device info success!")
                    }
                } else {
                    if (AppLog.isLoggable(5, null)) {
                        AppLog.log(5, null, null, "[EVER_PIN] -  update device info fail!")
                    }
                }
            }
            else -> {
                val activity = target as JalnoLixActivity
                if (value as Boolean) {
                    val context = Evernote.getAppContext()
                    // Remembers the authorization per user, then shows the processing page
                    WithoutAccountPrefs.putBoolean(
                        context,
                        "${AccountUtils.accountManager().currentAccount().info().userId()}_graph_is_user_authorized_key",
                        true
                    )
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.graph_container, GraphProcessingFragment.newInstance())
                    // commitAllowingStateLoss lets the swap run even after the activity has saved
                    // its state; the change can then be lost if that state is restored.
                    transaction.commitAllowingStateLoss()
                }
            }
        }
    }
}
