package com.evernote.ui.templates.gallery

import js.f_2

class FunctionConsumer(private val function: (Any?) -> Unit) : f_2<Any?> {
    /**
     * Forwards every value, null included, straight to function.
     */
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
