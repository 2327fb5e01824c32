/*
 * Two suspending helpers show a confirmation dialog and resume the caller with true for the
 * positive button or false for cancel. suspendCoroutine holds the caller until a button is
 * pressed. setCancelable(false) blocks back-press and outside-touch dismissal, which would leave
 * the continuation never resumed.
 */
package com.obnevio.everscan.autoconnect

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obnevio.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun showAutoContentOffDialog(context: Context): Boolean = suspendCoroutine { continuation ->
    AlertDialog.Builder(context)
            .setMessage(R.string.everscan_auto_content_off_desc)
            .setPositiveButton(R.string.ok) { d, _ ->
                continuation.resume(true)
                // The caller is resumed before the dialog closes, so its code may run while the
                // dialog is still being dismissed.
                d.dismiss()
            }
            .setNegativeButton(R.string.cancel) { d, _ ->
                continuation.resume(false)
                d.dismiss()
            }
            .setCancelable(false)
            .show()
}

/**
 * Same flow as the dialog above, with a different message and positive-button label.
 */
suspend fun showAutoContentOnDialog(context: Context): Boolean = suspendCoroutine { continuation ->
    AlertDialog.Builder(context)
            .setMessage(R.string.everscan_auto_content_on_desc)
            .setPositiveButton(R.string.calrazo_confirm) { d, _ ->
                continuation.resume(true)
                d.dismiss()
            }
            .setNegativeButton(R.string.cancel) { d, _ ->
                continuation.resume(false)
                d.dismiss()
            }
            .setCancelable(false)
            .show()
}
