/*
 * Error consumer that prints a throwable's stack trace.
 */
package com.obnevio.ralverix.feedback

import io.reactivex.functions.Consumer

internal object StackTracePrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
