/*
 * Reads a note's stored ENML, inserts summaryHtml right after the opening en-note tag, and saves
 * the result through a DraftNoteEditor whose notification object receives the emitter.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.BufferedReader
import java.io.InputStreamReader

class NoteEnmlFetcher(val noteGuid: String, val summaryHtml: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val linked = AccountUtils.defaultAccount().notes().isLinked(noteGuid)
        val noteENML =
                try {
                    // The whole content is read into one string, and use closes the reader.
                    BufferedReader(InputStreamReader(AccountUtils.defaultAccount().getLinkedNotebookProvider().openNoteContent(noteGuid, linked))).use {
                        it.readText()
                    }
                } catch (e: Exception) {
                    val tag = SummaryHtmlBuilder.loggerTag
                    if (Log.isLoggable(tag, 6)) {
                        Log.e(tag, "getEnml failed", e)
                    }
                    // If reading fails, noteENML is null. Nothing is saved and the error is sent
                    // to the emitter.
                    emitter.onError(e)
                    null
                }
        val tag = SummaryHtmlBuilder.loggerTag
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, "noteGuid\n$noteGuid")
        }
        val tag2 = SummaryHtmlBuilder.loggerTag
        if (Log.isLoggable(tag2, 4)) {
            Log.i(tag2, "noteENML\n$noteENML")
        }
        if (noteENML != null) {
            val tag3 = SummaryHtmlBuilder.loggerTag
            if (Log.isLoggable(tag3, 4)) {
                Log.i(tag3, "noteENML\n$noteENML")
            }
            var summaryInNoteENML: String = noteENML
            // The first opening en-note tag is matched in any case, with or without attributes,
            // and the summary goes after it. Example: <en-note style="a"><div>x</div> becomes
            // <en-note style="a">SUMMARY<div>x</div>. Without such a tag, the content is saved
            // unchanged.
            val regex = Regex("<en-note(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            regex.find(summaryInNoteENML)?.let {
                // escapeReplacement keeps any $ or backslash in the tag or the summary literal,
                // instead of letting them be read as group references.
                summaryInNoteENML = regex.replaceFirst(summaryInNoteENML, Regex.escapeReplacement("${it.value}$summaryHtml"))
            }
            val isLinked = AccountUtils.defaultAccount().notes().isLinked(noteGuid)
            val notebookGuid = AccountUtils.defaultAccount().notes().getNotebookGuidForNote(noteGuid, isLinked)
            val noteState = AccountUtils.defaultAccount().notes().getNoteState(noteGuid)
            // The new ENML, guid, linked flag and emitter go to BridgeNotification, and saveDone
            // is called on an editor built for this note's notebook and state.
            DraftNoteEditor(Evernote.getAppContext(), noteGuid, notebookGuid, isLinked, noteState, BridgeNotification(noteGuid, isLinked, summaryInNoteENML, emitter), AccountUtils.defaultAccount()).saveDone()
        }
    }
}
