/*
 * Observes heartbeat ticks for RealTimeWebSocketService and, on each tick while the network is
 * reachable, sends a type "-1" JSON heartbeat over the service's webSocket. onSubscribe hands the
 * Disposable to service.timerDisposable so the service can stop the ticks. Errors are only logged
 * at level 3, and completion does nothing.
 */
package com.obnevio.websocket.realtimeservice

import com.evernote.ui.helper.DisplayUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import logging3.Timber as AppLogger
import io.reactivex.Observer as ReactiveObserver

/**
 * @Description:        实时走迹WebSocket服务心跳观察者
 */
class RealTimeHeartBeatObserver internal constructor(
    private val service: RealTimeWebSocketService
) : ReactiveObserver<Any?> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        service.timerDisposable = d
    }

    override fun onNext(t: Any?) {
        t as Long
        if (!DisplayUtils.isNetworkUnreachable(service)) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService 发送心跳包")
            }
            val jsonHeartBeat = JsonObject().apply {
                addProperty("type", "-1")
            }
            // When webSocket is null, the send is skipped without any log.
            service.webSocket?.send(Gson().toJson(jsonHeartBeat))
        }
    }

    override fun onError(e: Throwable) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService 心跳发送错误: $e")
        }
    }
}
