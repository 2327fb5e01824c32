package com.evernote.task.ui.presenter

import js.f_2

/**
 * Adapts a function to the consumer interface.
 */
class FunctionConsumer(@JvmField val function: (Any?) -> Any?) : f_2<Any?> {

    /**
     * The function's return value is discarded; only its side effect matters.
     */
    override fun accept(o: Any?) {
        function(o)
    }

}
