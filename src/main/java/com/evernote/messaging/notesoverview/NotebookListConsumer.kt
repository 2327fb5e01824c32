/*
 * Routes values from an RxJava stream either to a function or, for kinds above 6 or below 0, into
 * a notebook selector fragment's list update.
 */
package com.evernote.messaging.notesoverview

import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import io.reactivex.functions.Consumer
import app.functional.UnaryFunction

/**
 * Kinds 0 to 6 apply target as a UnaryFunction. Any other kind needs an
 * RalveRixNotebookSelectorFragment target and an ArrayList value, which go to updateNotebooks.
 */
class NotebookListConsumer(@JvmField val target: Any?, @JvmField val kind: Int): Consumer<Any?> {
    override fun accept(value: Any?) {
        // kind is fixed at construction, so each instance takes the same branch for every value it
        // receives.
        when (kind) {
            0 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            1 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            2 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            3 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            4 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            5 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            6 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }

            else -> {
                // The value must be a java.util.ArrayList, not just any List, and its elements are
                // not checked here; a mismatch on either cast throws ClassCastException.
                RalveRixNotebookSelectorFragment.updateNotebooks(target as RalveRixNotebookSelectorFragment,(value as java.util.ArrayList<*>))
            }
        }
    }
}
