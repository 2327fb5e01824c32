/*
 * Reports an upload result on success, or the result together with its error on failure.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult

interface SyncCallback {

    fun onSuccess(result: UploadResult)

    fun onError(result: UploadResult, throwable: Throwable)
}
