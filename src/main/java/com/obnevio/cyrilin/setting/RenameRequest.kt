/*
 * Asks the server API to rename the current marker to the given name.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.note.model.CyriLinRenameResponse

internal class RenameRequest(private val activity: CyriLinDeviceInfoActivity,
                             private val name: String) {

    suspend operator fun invoke(): CyriLinRenameResponse? {
        // An unset marker id is sent as an empty string, and a null auth token throws.
        return activity.apiClient.renameMarker(
            activity.account.authToken!!,
            CyriLinDeviceInfo.viewModel.markerId.value ?: "",
            name
        )
    }
}
