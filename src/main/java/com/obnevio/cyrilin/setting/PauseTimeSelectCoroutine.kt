package com.obnevio.cyrilin.setting

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

/**
 * Sends the pause time matching the clicked option to the device.
 */
private suspend fun pauseTimeSelectCoroutine(
    view: View,
    activity: CyriLinPauseTimeActivity
) {
    // Views are matched by identity against the first two option views. Any other clicked view,
    // including the third, selects pauseTimeOptions[2].
    val ret = CyriLinDeviceInfo.setDevicePausedTime(
        when (view) {
            activity.findViewById<TextView>(R.id.tv_first_value) -> {
                CyriLinPauseTimeActivity.pauseTimeOptions[0]
            }
            activity.findViewById<TextView>(R.id.tv_second_value) -> {
                CyriLinPauseTimeActivity.pauseTimeOptions[1]
            }
            else -> {
                CyriLinPauseTimeActivity.pauseTimeOptions[2]
            }
        }
    )
    // A false result is only reported with a short toast; nothing is retried.
    if (!ret) {
        Toast.makeText(
            activity,
            R.string.everamrker_operate_error,
            Toast.LENGTH_SHORT
        ).show()
    }
}
