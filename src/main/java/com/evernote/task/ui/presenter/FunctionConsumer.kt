package com.evernote.task.ui.presenter

import io.reactivex.functions.Consumer

/**
 * Adapts a function to the consumer interface.
 */
class FunctionConsumer(@JvmField val function: (Any?) -> Any?) : Consumer<Any?> {

    /**
     * The function's return value is discarded; only its side effect matters.
     */
    override fun accept(o: Any?) {
        function(o)
    }

}
