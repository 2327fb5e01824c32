/*
 * Flags a repeated denied action: while the context is disabled, a denial within 500 ms of the
 * previous one, with no unsaved changes and an edit state that is not ready, is reported to the
 * command dispatcher.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionDeniedCeEvent
import com.evernote.android.ce.event.CeEvent

class ActionDeniedHandler : CeEventHandler {
    private var lastActionTime = 0L

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is ActionDeniedCeEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is ActionDeniedCeEvent) return
        // A missing fragment counts as having unsaved changes, which blocks the repeat signal.
        val hasUnsavedChanges = context.fragment?.hasUnsavedChanges() ?: true
        val isReady = context.editState?.isReady() ?: false
        if (context.enabled) return
        // A second denied action within 500 ms
        if (System.currentTimeMillis() - lastActionTime < 500 && !hasUnsavedChanges && !isReady) {
            context.commandDispatcher?.setRepeatedActionDenied(true)
            context.commandDispatcher?.onRepeatedActionDenied()
        }
        // Stamped after each disabled denial, matched or not, so denials at 1000 and 1300 ms
        // trigger (300 < 500), while the starting 0 keeps the first denial from matching.
        lastActionTime = System.currentTimeMillis()
    }
}
