package com.evernote.messages.freetrial

import com.evernote.ui.NewNoteFragment
import io.reactivex.functions.Consumer

/**
 * Flavors 0..7 treat obj as a one-argument function. Any other flavor needs a NewNoteFragment and
 * a List value (the note's attachments, passed to onAttachmentsChanged), and the cast throws otherwise.
 */
class CallbackConsumer(
        private val obj: Any,
        private val flavor: Int
) : Consumer<Any?> {
    override fun accept(v: Any?) {
        when(flavor) {
            in 0..7 -> (obj as (Any?) -> Any?).invoke(v)
            else -> (obj as NewNoteFragment<*>).onAttachmentsChanged(v as List<String>)
        }
    }
}
