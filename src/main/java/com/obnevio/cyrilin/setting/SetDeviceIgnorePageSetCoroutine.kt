package com.obnevio.cyrilin.setting

import android.widget.Toast
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

/**
 * Flips the ignore-page-set setting by sending the opposite of the view model's current value. If
 * that value is null, it returns without sending anything. A false result shows an error toast.
 */
suspend fun setDeviceIgnorePageSetCoroutine(activity: CyriLinSettingActivity) {
    val ignorePageSet = CyriLinDeviceInfo.viewModel.ignorePageSet.value ?: return
    val target = !ignorePageSet
    val result = CyriLinDeviceInfo.setDeviceIgnorePageSet(target)
    if (!result) {
        Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
    }
}
