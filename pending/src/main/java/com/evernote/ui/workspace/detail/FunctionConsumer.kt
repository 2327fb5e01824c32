package com.evernote.ui.workspace.detail

import js.f_2

/**
 * Adapts a Kotlin lambda to f_2; accept hands every value, null included, to it.
 */
class FunctionConsumer(val function: (Any?) -> Unit) : f_2<Any?> {
    override fun accept(value: Any?) = function.invoke(value)
}
