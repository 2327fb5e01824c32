/*
 * Wraps a typed payload; success needs a non-null status that reports success.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class HttpResponse<T>(val status: HttpStatus?, val data: T?) {
    fun success(): Boolean {
        return status?.success() == true
    }
}
