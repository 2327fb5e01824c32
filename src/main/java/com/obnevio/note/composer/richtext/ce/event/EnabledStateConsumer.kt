/*
 * Stores the reported enabled state in the context and rebuilds the fragment toolbar only when the
 * new state differs from the stored one.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.core.util.Consumer

class EnabledStateConsumer(private val context: EventHandlerContext) : Consumer<Boolean> {
    override fun accept(ce: Boolean) {
        val enabled = ce as Boolean
        val changed = context.active != enabled
        context.active = enabled
        if (changed) {
            context.fragment?.setupToolbar()
        }
    }
}
