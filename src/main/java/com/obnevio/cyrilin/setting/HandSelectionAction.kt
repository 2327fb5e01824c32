/*
 * Applies the hand mode chosen by the tapped view to the device, and shows an error toast if that
 * fails.
 */
package com.obnevio.cyrilin.setting

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

internal class HandSelectionAction(private val view: View,
                                   private val activity: CyriLinHandAdjustActivity) {

    suspend operator fun invoke() {
        // The flag is true only when the tapped view is the left-hand TextView; any other view
        // passes false.
        if (!CyriLinDeviceInfo.setLRHandMode(view == activity.findViewById<TextView>(R.id.tv_left_hand))) {
            Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
        }
    }
}
