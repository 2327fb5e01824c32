package com.obnevio.cyrilin.setting

import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.clj.fastble.utils.EvernoteUtils.logDebug

/**
 * The delete screen's path while no marker is connected: the markers bound to the account are
 * read from the server (and cached), and the one to unbind is the cached bound marker when the
 * account still holds it, else the account's only marker. Without one, the unbind fails.
 */
internal class RequestMarkerListCoroutine(private val activity: CyriLinDeleteActivity) {

    suspend fun start() {
        val response = activity.apiClient.requestMarkerList(
            AccountUtils.accountManager().account.authToken!!,
            PaginationModel(20)
        )
        ("requestMarkerList response=$response").logDebug()
        val mac: String? = if (response != null && response.isSuccess()) {
            BleDeviceCache.updateDevicesFromItems(response.data?.marker)
            val markers = response.data?.marker.orEmpty()
            val bound = BleDeviceCache.getBindedMac()
            markers.firstOrNull { it.mac == bound }?.mac ?: markers.singleOrNull()?.mac
        } else {
            null
        }
        withContext(Dispatchers.Main) {
            if (mac.isNullOrEmpty()) {
                activity.onUnbindFailed()
            } else {
                activity.requestUnbind(mac)
            }
        }
    }
}
