package com.obnevio.cyrilin.setting

import android.view.View
import android.widget.Toast
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

/**
 * Sends the screen auto-off time of the clicked option (30, 60 or 180 seconds) to the device. On
 * success CyriLinDeviceInfo posts the new time, and the activity's observer moves the check mark.
 */
suspend fun autoOffScreenSelectCoroutine(
    view: View,
    activity: CyriLinAutoOffScreenActivity
) {
    val time = when (view.id) {
        R.id.tv_30s -> 30L
        R.id.tv_60s -> 60L
        else -> 180L
    }
    if (!CyriLinDeviceInfo.setEnergySaverTime(time)) {
        Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
    }
}
