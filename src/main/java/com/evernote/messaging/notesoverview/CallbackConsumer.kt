/*
 * Passes each accepted value straight to the wrapped handler; kind is only stored.
 */
package com.evernote.messaging.notesoverview

class CallbackConsumer(@JvmField val handler: (Any?) -> Unit, @JvmField val kind: Int) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(data: Any?) {
        handler.invoke(data)
    }
}
