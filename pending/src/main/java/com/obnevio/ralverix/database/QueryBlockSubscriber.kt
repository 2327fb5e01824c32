package com.obnevio.ralverix.database

import fs.u_2
import fs.v_2

class QueryBlockSubscriber(private val queryBlock: () -> Any?) : v_2<Any> {
    override fun subscribe(emitter: u_2<Any>) {
        val data = queryBlock.invoke()
        // A null result becomes an error with a generic message instead of an emitted value.
        if (data != null) {
            emitter.onNext(data)
        } else {
            emitter.onError(Exception("error!"))
        }
        emitter.onComplete()
    }
}
