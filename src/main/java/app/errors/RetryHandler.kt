/*
 * Takes a non-null API error and offers a cancel operation.
 */
package app.errors

import com.obnevio.retrofit.error.ApiErrors

interface RetryHandler {
    fun onError(error: ApiErrors.ApiError)
    fun cancel()
}
