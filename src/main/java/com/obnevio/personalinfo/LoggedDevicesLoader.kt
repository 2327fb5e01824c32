/*
 * Fetches the account's logged-in devices and writes them into the detail screen's content view,
 * one line per device, falling back to the empty-state text when no usable entry remains or the
 * request fails.
 */
package com.obnevio.personalinfo

import com.evernote.util.ToastUtils
import com.obnevio.R

object LoggedDevicesLoader {
    suspend fun bind(activity: PersonalInfoDetailActivity) {
        LoggedDevicesRepository().getDevices().onSuccess { devices ->
            activity.contentView.text = devices
                .mapNotNull {
                    val type = it.type.trim()
                    val name = it.name.trim()
                    when {
                        // Type "Tablet" with name "Home" shows as "Tablet（Home）"; entries whose
                        // trimmed type and name are both blank are dropped.
                        type.isNotEmpty() && name.isNotEmpty() -> "$type（$name）"
                        type.isNotEmpty() -> type
                        name.isNotEmpty() -> name
                        else -> null
                    }
                }
                .joinToString("\n")
                .ifBlank { activity.getString(R.string.personal_info_devices_empty) }
        }.onFailure {
            activity.contentView.setText(R.string.personal_info_devices_empty)
            ToastUtils.show(R.string.personal_info_devices_failed)
        }
    }
}
