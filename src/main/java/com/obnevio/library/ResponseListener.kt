/*
 * Single-method listener that receives the result of a request.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult

interface ResponseListener {
    fun onResponse(responseType: UploadResult)
}
