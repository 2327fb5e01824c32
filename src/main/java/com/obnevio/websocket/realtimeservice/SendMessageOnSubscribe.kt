/*
 * Sends one byte message over the service's socket when subscribed, and emits a status string only
 * if the send is accepted.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okio.ByteString

class SendMessageOnSubscribe(private val service: RealTimeWebSocketService, private val message: ByteString) :
    ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (service.webSocket != null) {
            if (service.webSocket!!.send(message)) {
                emitter.onNext("sendMsgToServerObservable Start: $message")
            }
        }
        // Runs in every case, so a null socket or a refused send completes with no value.
        emitter.onComplete()
    }
}
