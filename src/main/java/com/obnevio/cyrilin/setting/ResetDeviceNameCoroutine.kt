package com.obnevio.cyrilin.setting

import app.ble.PenType
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity

/**
 * Gives the connected marker back its default name (Marker or Marker Plus, by its type) before it
 * is unbound, so the next owner sees the stock name. The device call's result is returned.
 */
internal class ResetDeviceNameCoroutine {

    suspend fun start(): Boolean {
        val isPlus = CyriLinDeviceInfo.viewModel.penType.value == PenType.EVER_PEN_MARKER_PLUS
        return CyriLinDeviceInfo.setMarkerDeviceName(CyriLinDeviceInfoEntity.getDefaultName(isPlus))
    }
}
