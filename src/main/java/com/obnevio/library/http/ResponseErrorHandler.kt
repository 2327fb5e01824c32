/*
 * Ignores the row count it receives and always reports the stored throwable with the stored result
 * type to the callback, if one is set.
 */
package com.obnevio.library.http

import com.obnevio.library.ResultCallback
import com.obnevio.library.types.UploadResult

internal class ResponseErrorHandler(
        private val callback: ResultCallback?,
        private val responseType: UploadResult,
        private val throwable: Throwable) : (Int) -> Unit {
    override fun invoke(rowsAffected: Int) {
        callback?.onError(responseType, throwable)
    }
}
