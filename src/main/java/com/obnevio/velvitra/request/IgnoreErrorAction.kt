/*
 * Swallows any Throwable it receives, for places where errors are dropped.
 */
package com.obnevio.velvitra.request

internal object IgnoreErrorAction : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
    }
}
