/*
 * Passes comment-thread and draft updates from the editor to a PelteLioFragment: an
 * ActiveThreadsEvent's threads go to refreshThreads, and a PelteLioEvent's special value goes to
 * setDraftFlag.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActiveThreadsEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.PelteLioEvent
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * kind 0 handles ActiveThreadsEvent and any other value handles PelteLioEvent. Both actions apply
 * only to a PelteLioFragment; other fragments drop the event.
 */
class PelteLioEventHandler2(val kind: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (kind) {
            0 -> ceEvent is ActiveThreadsEvent
            else -> ceEvent is PelteLioEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (kind) {
            // The type check inside each branch means an event of the wrong type for this kind is
            // ignored even if handle is called without accepts.
            0 -> if (ceEvent is ActiveThreadsEvent) {
                context.fragment?.takeIf { it is PelteLioFragment }?.let {
                    (it as PelteLioFragment).refreshThreads(ceEvent.threads)
                }
                Unit
            }
            else -> {
                if (ceEvent is PelteLioEvent) {
                    context.fragment?.takeIf { it is PelteLioFragment }?.let {
                        (it as PelteLioFragment).setDraftFlag(ceEvent.special)
                    }
                }
                Unit
            }
        }
    }
}
