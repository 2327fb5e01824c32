/*
 * Accepts a Boolean result and does nothing with it.
 */
package com.obnevio.velvitra.request

internal object BooleanIgnorer : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
    }
}
