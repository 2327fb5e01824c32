package com.evernote.ui.workspace.manage

import fs.w_2
import js.i_2

class SelectorMapper(
        @JvmField val mapper: (Any?) -> Any?,
        @JvmField val kind: Int
) : i_2<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        return when (kind) {
            // Kind 0 must yield a String; any other kind must yield w_2, or the cast throws.
            KIND_STRING -> mapper.invoke(it) as String
            else -> mapper.invoke(it) as w_2<*>
        }
    }

    companion object {
        private const val KIND_STRING = 0
    }
}
