/*
 * An RxJava observer of strings whose callbacks are all empty, so values, errors and completion
 * are discarded.
 */
package com.obnevio.everheadset.service

import io.reactivex.disposables.Disposable
import io.reactivex.Observer as ReactiveObserver

internal class SendMsgObserver : ReactiveObserver<String> {
    override fun onSubscribe(d: Disposable) {
    }
    override fun onNext(s: String) {
    }
    override fun onError(e: Throwable) {}
    override fun onComplete() {}
}
