/*
 * Singleton `Throwable` handler that ignores the error and does nothing.
 */
package com.obnevio.ralverix.request

object NoOpErrorCallback : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {}
}
