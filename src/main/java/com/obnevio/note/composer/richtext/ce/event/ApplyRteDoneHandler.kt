/*
 * Maps one editor event class, picked by the type given at construction, to one fragment call.
 * accepts only tests the event class, while handle checks both the event and the fragment type
 * before casting, so any mismatch does nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.UpgradeDurationQuota
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * type 0 handles ApplyRteDoneEvent for a PelteLioFragment; any other value handles
 * UpgradeDurationQuota for an AIMediaNoteFragment. Events for any other fragment are ignored.
 */
class ApplyRteDoneHandler(@JvmField val type: Int) : CeEventHandler{

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is ApplyRteDoneEvent
            else -> ceEvent is UpgradeDurationQuota
        }
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (type) {
            0 -> {
                // handle checks the event class itself rather than relying on accepts having been
                // called first by the dispatcher.
                if (ceEvent is ApplyRteDoneEvent) {
                    if (context.fragment is PelteLioFragment) {
                        (context.fragment as PelteLioFragment).onApplyRteDone(ceEvent)
                    }
                }
            }
            else -> {
                // Reuses accepts for the event check, so an UpgradeDurationQuota arriving while
                // the fragment is a PelteLioFragment is dropped.
                if (accepts(ceEvent) && context.fragment is AIMediaNoteFragment) {
                    (context.fragment as AIMediaNoteFragment).upgradeDurationQuota()
                }
            }
        }
    }
}
