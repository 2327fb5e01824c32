/*
 * Handles either AI write button clicks (mode 0) or fullscreen background requests (any other
 * mode), acting only on a PelteLioFragment. The first opens the AI placeholder action on the UI
 * thread; the second shows the smart table mask.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AIWriteButtonClick
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowFullscreenBackgroundEvent
import com.obnevio.peltelio.note.AiPlaceholderClickRunnable
import com.obnevio.peltelio.note.PelteLioFragment

class AiWriteOrFullscreenHandler(private val mode: Int) : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = when (mode) {
        0 -> ceEvent is AIWriteButtonClick
        else -> ceEvent is ShowFullscreenBackgroundEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (mode) {
            0 -> { // AIWrite
                if (ceEvent is AIWriteButtonClick && context.fragment is PelteLioFragment) {
                    val fragment = context.fragment as PelteLioFragment
                    // Passes null instead of a menu list. Nothing runs when the fragment has no
                    // activity.
                    fragment.activity?.runOnUiThread(AiPlaceholderClickRunnable(fragment, null))
                }
            }
            else -> { // Fullscreen
                // Only ever sets the mask visible; this handler never hides it.
                if (ceEvent is ShowFullscreenBackgroundEvent && context.fragment is PelteLioFragment) {
                    (context.fragment as PelteLioFragment).setSmartTableMaskVisible(true)
                }
            }
        }
    }
}
