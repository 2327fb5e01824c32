/*
 * Error handler that takes a Throwable and does nothing with it.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import kotlin.jvm.internal.Lambda

internal class IgnoreErrorHandler(private val callback: RetryHandler?) : Lambda<Unit>(1), (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // Errors are ignored.
    }
}
