/*
 * Book-search view model whose only addition is its own log tag.
 */
package com.obnevio.cyrilin.excerpt.vm

class EMNewEntranceViewModel : BaseBookSearchModel() {
    private val tag: String = "EMNewEntranceViewModel"

    override val logTag: String get() {
        return tag
    }
}
