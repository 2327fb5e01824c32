/*
 * Shows a long toast with the device-info error text and returns it so the caller can cancel it.
 */
package com.obnevio.everreccard.ui

import android.widget.Toast
import com.obnevio.R

/**
 * 显示获取设备信息错误提示
 */
internal fun EverRecCardDeviceActivity.showDeviceInfoError(): Toast {
    val string = getString(R.string.everreccard_device_get_info_error)
    val toast = Toast.makeText(this, string, Toast.LENGTH_LONG)
    toast.show()
    return toast
}
