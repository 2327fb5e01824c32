/*
 * Builds a plain-text block of fixed build values, the current time, OS and device fields, the
 * device id joined directly to the default account id, and the username, ending with a marker
 * line; OfflineDotManager evaluates it once through a lazy property.
 */
package com.obnevio.ralverix.feedback

import device.DeviceInfo
import android.os.Build
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils

internal object DeviceInfoProvider : () -> String {
    override fun invoke(): String = """
        ApplicationId:com.obnevio
        VersionName:10.7.10
        VersionCode:2022225
        BuildType:releaseUnsigned
        Flavor:allArchEvernote
        CurrentTime:${System.currentTimeMillis()}
        SystemVersion:${Build.VERSION.RELEASE}
        SystemModel:${Build.MODEL}
        SystemDevice:${Build.DEVICE}
        DeviceBrand:${Build.BRAND}
        DeviceManufacturer:${Build.MANUFACTURER}
        DeviceId:${DeviceInfo.getDeviceId()}${AccountUtils.defaultAccount().id}
        UserName:${AccountUtils.defaultAccount().info.username}
        === Offline Data End ===
        """.trimIndent()

}
