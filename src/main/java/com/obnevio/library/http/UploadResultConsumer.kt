package com.obnevio.library.http

import com.obnevio.library.ResponseCallback
import com.obnevio.library.types.UploadResult
import io.reactivex.functions.Consumer

/**
 * Runs once the store write after an upload or update response is done (the written count is
 * ignored): kind 0, the material saved as synced, passes the server's result to onResponse; kind 1,
 * the quota failure saved, passes it to onError with no throwable.
 */
internal class UploadResultConsumer(
        private val kind: Int,
        private val callback: ResponseCallback?,
        private val result: UploadResult
) : Consumer<Int> {

    override fun accept(integer: Int) {
        if (kind == 0) {
            callback?.onResponse(result)
        } else {
            callback?.onError(result, null)
        }
    }
}
