/*
 * When subscribed, runs queryBlock once and emits its result, or emits an error if the block
 * returns null.
 */
package com.obnevio.ralverix.database

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class QueryBlockSubscriber(private val queryBlock: () -> Any?) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val data = queryBlock.invoke()
        if (data != null) {
            emitter.onNext(data)
        } else {
            emitter.onError(Exception("error!"))
        }
        emitter.onComplete()
    }
}
