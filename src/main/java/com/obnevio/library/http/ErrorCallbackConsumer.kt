/*
 * Ignores the emitted Int and passes the stored result type and error to the callback's onError,
 * doing nothing when the callback is null.
 */
package com.obnevio.library.http

import com.obnevio.library.ResponseCallback
import com.obnevio.library.types.UploadResult
import io.reactivex.functions.Consumer

internal class ErrorCallbackConsumer(
        private val callback: ResponseCallback?,
        private val responseType: UploadResult,
        private val e: Throwable
) : Consumer<Int> {

    override fun accept(integer: Int) {
        callback?.onError(responseType, e)
    }
}
