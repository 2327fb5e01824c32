/*
 * Turns a Throwable into an ApiErrors error and reports it to the ErrorListener; a null listener
 * means the error is dropped.
 */
package com.obnevio.velvitra.request

import app.errors.ErrorListener
import com.obnevio.retrofit.error.ApiErrors

internal class ErrorDatabackForwarder(
    private val databack: ErrorListener?
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        databack?.onError(ApiErrors.fromThrowable(e))
    }
}
