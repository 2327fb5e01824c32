/*
 * Reports success with the stored result type for any row count, 0 included; the count itself is
 * never read.
 */
package com.obnevio.library.http

import com.obnevio.library.ResultCallback
import com.obnevio.library.types.UploadResult

internal class ResponseSuccessHandler(
        private val callback: ResultCallback?,
        private val responseType: UploadResult) : (Int) -> Unit {
    override fun invoke(rowsAffected: Int) {
        callback?.onSuccess(responseType)
    }
}
