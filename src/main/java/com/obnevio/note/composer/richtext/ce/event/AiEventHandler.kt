/*
 * Routes AI-related editor events to the hosting fragment. kind 0 reacts to AiClientDisabledEvent
 * by showing the AI upsell, and any other kind reacts to UpgradeAI by starting the AI upgrade.
 * accepts and handle branch on the same kind values, so a handler built with one kind never acts
 * on the other kind's event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AiClientDisabledEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.UpgradeAI
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment

class AiEventHandler(val kind: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (kind) {
            0 -> ceEvent is AiClientDisabledEvent
            else -> ceEvent is UpgradeAI
        }
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (kind) {
            0 -> if (ceEvent is AiClientDisabledEvent) {
                context.fragment?.takeIf { it is PelteLioFragment }?.let {
                    (it as PelteLioFragment).showAiUpsell()
                }
                Unit
            }
            else -> {
                // This reuses accepts as the type check for this branch, so an event that is not
                // an UpgradeAI returns without effect.
                if (!accepts(ceEvent)) {
                    return
                }
                // The upgrade runs only from an AIMediaNoteFragment, while the upsell above runs
                // only from a PelteLioFragment.
                context.fragment?.takeIf { it is AIMediaNoteFragment }?.let {
                    (it as AIMediaNoteFragment).upgradeAI()
                }
                Unit
            }
        }
    }
}
