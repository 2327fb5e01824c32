/*
 * Adapts TcpRequestManager.onSubscribe to RxJava's SingleOnSubscribe, so a Single built on it
 * passes each new subscriber's emitter to that static method.
 */
package com.obnevio.everscan.tcp;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * target must be a TcpRequestManager when subscribe is used.
 */
public final class TcpValueSubscriber implements SingleOnSubscribe {
    public final Object target;

    public TcpValueSubscriber(Object obj) {
        this.target = obj;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        // When this is used through Single.create, anything thrown here, a failed cast included,
        // is delivered to the emitter's onError.
        TcpRequestManager.onSubscribe((TcpRequestManager) this.target, emitter);
    }
}
