/*
 * Callback for upload results, with a separate error path that takes the result and an optional
 * cause.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult

interface ResponseCallback {
  fun onResponse(responseType: UploadResult)

  fun onError(responseType: UploadResult, error: Throwable?)
}
