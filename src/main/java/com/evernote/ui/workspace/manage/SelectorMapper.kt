package com.evernote.ui.workspace.manage

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class SelectorMapper(
        @JvmField val mapper: (Any?) -> Any?,
        @JvmField val kind: Int
) : Function<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        return when (kind) {
            // Kind 0 must yield a String; any other kind must yield ObservableSource, or the cast throws.
            KIND_STRING -> mapper.invoke(it) as String
            else -> mapper.invoke(it) as ObservableSource<*>
        }
    }

    companion object {
        private const val KIND_STRING = 0
    }
}
