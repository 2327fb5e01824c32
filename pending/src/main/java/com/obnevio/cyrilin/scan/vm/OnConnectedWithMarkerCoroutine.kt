package com.obnevio.cyrilin.scan.vm

import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController

/**
 * 绑定设备、连接设备成功后的处理
 */
object OnConnectedWithMarkerCoroutine {

    /**
     * Delegates to onMarkerConnected on the shared data controller object.
     */
    suspend operator fun invoke() {
        val markerOfflineAndOnlineDataController = MarkerOfflineAndOnlineDataController
        markerOfflineAndOnlineDataController.onMarkerConnected()
    }
}
