package com.evernote.ui.workspace.detail

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to Consumer; accept hands every value, null included, to it.
 */
class FunctionConsumer(val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(value: Any?) = function.invoke(value)
}
