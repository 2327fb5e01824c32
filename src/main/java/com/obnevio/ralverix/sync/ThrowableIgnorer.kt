/*
 * Consumer that discards every error passed to it.
 */
package com.obnevio.ralverix.sync

import io.reactivex.functions.Consumer

internal object ThrowableIgnorer : Consumer<Throwable> {
    override fun accept(value: Throwable) {}
}
