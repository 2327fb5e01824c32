/*
 * Shows the given message as a short toast on the recording activity.
 */
package com.obnevio.record.ui

import android.widget.Toast

internal class ToastMessageShower(private val activity: RecordingActivity) : (String?) -> Unit {
    override fun invoke(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
