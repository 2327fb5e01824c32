/*
 * Consumes any Throwable and drops it without reporting.
 */
package com.obnevio.library.http

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) = Unit
}
