/*
 * Consumer that discards each Boolean it receives, such as insert results.
 */
package com.obnevio.ralverix.sync

import io.reactivex.functions.Consumer

internal object BooleanIgnorer : Consumer<Boolean> {
    override fun accept(value: Boolean) {}
}
