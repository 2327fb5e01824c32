/*
 * Receives an upload outcome: the result on success, or the result with an optional cause on
 * error.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult

interface ResultCallback {
    fun onSuccess(result: UploadResult)
    fun onError(result: UploadResult, e: Throwable?)
}
