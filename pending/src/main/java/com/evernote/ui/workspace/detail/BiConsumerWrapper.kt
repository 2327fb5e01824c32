package com.evernote.ui.workspace.detail

import js.b_2

class BiConsumerWrapper(private val function: (Any?, Any?) -> Any?): b_2<Any?, Any?> {

    override fun accept(t: Any?, u: Any?) {
        // The function's return value is discarded.
        function(t,u)
    }
}
