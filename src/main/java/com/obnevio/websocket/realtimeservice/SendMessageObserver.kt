/*
 * Logs a fixed success line at priority 3 for each string a send stream emits; completion,
 * subscription and errors are received but do nothing.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger

class SendMessageObserver : Observer<String> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(value: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService sendMessageToServer Success")
        }
    }

    override fun onError(e: Throwable) {

    }
}
