/*
 * Routes either collaborator-presence changes or a member-upgrade signal from the editor to the
 * matching fragment. The type chosen at construction decides which event class accepts matches and
 * which fragment method handle calls. Events whose fragment is the wrong class fall through
 * silently.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.UpgradeMember
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import logging3.Timber as Logger

/**
 * type 0 handles AwarenessChangeEvent for a PelteLioFragment; any other value handles
 * UpgradeMember for an AIMediaNoteFragment.
 */
class AwarenessChangeHandler(
        @JvmField val type: Int
) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is AwarenessChangeEvent
            else -> ceEvent is UpgradeMember
        }
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (type) {
            0 -> {
                if (context.fragment is PelteLioFragment && ceEvent is AwarenessChangeEvent) {
                    // The message, including the user count, is only built and logged when level 3
                    // is loggable.
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "##### AwarenessChangeEventHandler === ${ceEvent.userList.size}")
                    }
                    // No explicit cast is needed because fragment is a read-only property of a
                    // class in this module, so the is-check smart-casts it.
                    context.fragment.onAwarenessChanged(ceEvent.userList)
                }
            }
            else -> {
                // An UpgradeMember event is ignored when the fragment is not an
                // AIMediaNoteFragment, including when it is null.
                if (accepts(ceEvent) && context.fragment is AIMediaNoteFragment) {
                    (context.fragment as AIMediaNoteFragment).upgradeMember()
                }
            }
        }
    }
}
