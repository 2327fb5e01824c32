package com.evernote.ui.workspace.detail

import fs.e0_2
import js.i_2

class MappingFunction(private val function: (Any?) -> Any?) : i_2<Any?, e0_2<*>> {
    override fun apply(value: Any?): e0_2<*> {
        // Any result that is not an e0_2, null included, makes this cast throw.
        return function(value) as e0_2<*>
    }
}
