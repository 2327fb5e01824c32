/*
 * Opens the mind-map block editor for a mind-map menu event, in outline or mind-map form according
 * to outlineModeEnabled. From that flag the handler derives two values: an editor mode for
 * MindMapBlockEditorFragment and a MindMapMode value for placeholder content. When the event has
 * no enml, it builds a minimal note holding hidden JSON. It then loads the selected attachment,
 * shows the editor and records a tracker event, all inside one runCatching whose failures are only
 * logged.
 */
package com.obnevio.peltelio.note.dialogs

import app.peltelio.tracking.PeltelioTracker
import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.mindmap.MindMapMode2 as MindMapEditorMode
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import logging3.Timber as AppLogger

object MindMapEditAction : MenuOption(
    R.string.edit,
    MindMapEditHandler
) {
    private object MindMapEditHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            if (event is MindMapBlockMenuEvent && fragment?.isAttachedToActivity == true) {
                runCatching {
                    val mindMapMode = if (event.outlineModeEnabled) {
                        MindMapEditorMode.OUTLINE
                    } else {
                        MindMapEditorMode.MIND
                    }
                    val mode = if (event.outlineModeEnabled) {
                            MindMapMode.OUTLINE
                        } else {
                            MindMapMode.MINDMAP
                        }.value
                    // The cast throws if the activity is of another type. runCatching catches the
                    // exception and nothing opens.
                    val activity = fragment.requireActivity() as EvernoteFragmentActivity
                    var enml = event.enml
                    if (enml == null) {
                        // empty mindmap note.
                        val modeName = Evernote.getAppContext().getString(
                            if (mode == MindMapMode.OUTLINE.value) R.string.untitled_outline
                            else R.string.untitled_mindmap
                        )
                        // trimIndent and the newline removal turn the JSON into one line, such as
                        // {"id":"1","name":"<title>","mode":"<mode value>","module":true}. The
                        // title is the localized untitled outline or untitled mind-map string.
                        val jsonData = """
        {"id":"1","name":"$modeName",
        "mode":"$mode","module":true
        }
    """.trimIndent().replace("\n", "")
                        // The blank first line of this template is dropped by trimIndent, so the
                        // XML declaration comes first. The JSON sits in a center element styled
                        // display none.
                        enml = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$jsonData</center>
             </en-note>
            """.trimIndent()
                    }
                    val noteGuid = fragment.getNoteGuid()
                    // Both branches load the selected attachment by hash before showing the
                    // editor, passing false along with the resolved enml and note guid.
                    when (mindMapMode) {
                        MindMapEditorMode.OUTLINE -> {
                            fragment.loadSelectedAttachment(event.hash)
                            MindMapBlockEditorFragment.show(activity, MindMapEditorMode.OUTLINE, false, enml, noteGuid)
                        }
                        else -> {
                            fragment.loadSelectedAttachment(event.hash)
                            MindMapBlockEditorFragment.show(activity, mindMapMode, false, enml, noteGuid)
                        }
                    }
                    // Tracking comes after the editor is shown, so an exception earlier in the
                    // block skips it.
                    PeltelioTracker.trackPeltelioEvent(
                        if (event.outlineModeEnabled) {
                            MindMapMode.OUTLINE
                        } else {
                            MindMapMode.MINDMAP
                        },
                        "note_editor_hover",
                        "tab_with_editor",
                        fragment.getNoteGuid()
                    )
                }.onFailure {
                    // Only the message is logged, and a null message logs as the text null.
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, it.message.toString())
                    }
                }
            }
        }
    }
}
