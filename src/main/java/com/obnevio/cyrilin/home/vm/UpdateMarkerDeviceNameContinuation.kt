/*
 * Renames the marker on the server using the device name held in CyriLinDeviceInfo's view model,
 * then stores the new name locally.
 */
package com.obnevio.cyrilin.home.vm

import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

suspend fun CyriLinHomeViewModel.updateMarkerDeviceName(newName: String) {
    val authToken = AccountUtils.accountManager().account.authToken.orEmpty()
    val deviceName = CyriLinDeviceInfo.viewModel.deviceName.value.orEmpty()
    val response = netClient.renameMarker(authToken, deviceName, newName)
    // A null response counts as a failure just like an unsuccessful one, so the local name changes
    // only after the server accepts the rename.
    if (response?.isSuccess != true) {
        ToastUtils.show(R.string.txt_name_cyrilin_update_fail)
        return
    }

    // The server rename has already succeeded here, so this toast means only the local copy of the
    // name failed to update.
    if (!CyriLinDeviceInfo.setMarkerDeviceName(newName)) {
        ToastUtils.show(R.string.txt_name_cyrilin_update_fail)
    }
}
