package com.obnevio.library

import library.constants.UploadResult

interface SyncCallback {

    fun onSuccess(result: UploadResult)

    fun onError(result: UploadResult, throwable: Throwable)
}
