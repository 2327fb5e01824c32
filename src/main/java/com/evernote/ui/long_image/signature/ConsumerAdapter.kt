package com.evernote.ui.long_image.signature

import io.reactivex.functions.Consumer

/**
 * An Rx [Consumer] that hands each value to [function]. [kind] names the call site (1: the PDF AI
 * chat's request-limit answer); every kind forwards the value unchanged.
 */
class ConsumerAdapter<T>(private val function: (T) -> Unit, private val kind: Int) : Consumer<T> {
    override fun accept(t: T) {
        when (kind) {
            1 -> function(t)
            else -> function(t)
        }
    }
}
