package com.obnevio.cyrilin.scan.vm

import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController

/**
 * 绑定设备、连接设备成功后的处理
 */
object OnConnectedWithMarkerCoroutine {

    /**
     * Starts the offline data handling (sync with the marker) on the shared data controller object.
     */
    suspend operator fun invoke() {
        val markerOfflineAndOnlineDataController = MarkerOfflineAndOnlineDataController
        markerOfflineAndOnlineDataController.startHandleOfflineData()
    }
}
