/*
 * Takes a Throwable and discards it, doing nothing in response.
 */
package com.obnevio.velvitra.request

import app.functional.UnaryFunction

internal object IgnoreErrorFunction : UnaryFunction<Throwable, Unit> {
    override fun invoke(taskResult: Throwable) {
    }
}
