/*
 * For a ShowCodeBlockMenuEvent on a PelteLioFragment page, opens the code block menu dialog and
 * records a click_menu tracking event tagged with the note guid.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowCodeBlockMenuEvent
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.note.codeblock.CodeBlockTrackHelper
import com.obnevio.peltelio.note.PelteLioFragment

class ShowCodeBlockMenuEventHandler: CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ShowCodeBlockMenuEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // The fragment type is checked first, so the lookups below assume a PelteLioFragment
        // page.
        if(ceEvent is ShowCodeBlockMenuEvent && context.fragment is PelteLioFragment){
            // The dialog needs the page's mActivity and its fragment manager; when mActivity is
            // null the dialog is skipped.
            context.fragment?.apply {
                (mActivity as EvernoteFragmentActivity?)?.supportFragmentManager?.let {
                    CodeBlockMenuDialog(ceEvent, context).show(it,"CodeBlockMenuDialog")
                }
            }
            // Tracking runs whether or not the dialog was shown.
            CodeBlockTrackHelper.track({
                label = "click_menu"
            }, context.fragment?.getNoteGuid() ?: "")
        }
    }

}
