/*
 * Turns a JSON array of template notes into saved notes, one at a time. The constructor parses
 * every array element into a queue. applyNext polls one model, registers a space note row first
 * when a space is given, and then calls importNoteContent. That method writes the content to a
 * temporary URI on the io scheduler and feeds it through NoteXmlParser into a QuickSendNoteSaver.
 * The saver's NoteSaveCallback records the first guid and calls applyNext again, and each failure
 * path also calls applyNext. The chain advances until the queue is empty, and then the listener
 * receives the recorded guid and editor flag.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.payment.TempEnmlWriter
import com.evernote.ui.templates.gallery.beans.TemplateNoteModel
import com.evernote.util.NoteXmlParser
import com.evernote.util.QuickSendNoteSaver
import com.google.gson.Gson
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import app.model.notes.VelviTraNote
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.json.JSONArray
import java.util.LinkedList

class TemplateApplier(
    private val templateType: String?,
    private val notebookGuid: String,
    notes: JSONArray,
    private val account: Account2,
    private val context: Context?,
    private val sourceGuid: String?,
    private val defaultFlag: Boolean?,
    private val callback: ApplyListener
) {

    /**
     * Identifies the space whose notes each get a new row before import; spaceNotebookGuid may be
     * null.
     */
    data class SpaceArgument(
        val spaceGuid: String,
        val spaceNotebookGuid: String?
    )

    interface ApplyListener {
        /**
         * all notes applied
         * @param noteGuid guid of the first saved note
         * @param isPeso whether that note uses the PESO editor
         */
        fun onApplied(noteGuid: String?, isPeso: Boolean)
    }

    /**
     * Written by NoteSaveCallback from the first save that reports a guid, and passed to onApplied
     * once the queue drains.
     */
    internal var savedNoteGuid: String? = null
    internal var savedIsPeso: Boolean = false

    /**
     * Built once at construction: each element is turned back into a string and mapped by Gson, so
     * an element that is not a JSON object throws from the constructor.
     */
    private val pendingNotes = LinkedList<TemplateNoteModel>().apply {
        val gson = Gson()
        for (index in 0 until notes.length()) {
            val noteJson = notes.getJSONObject(index)
            val model: TemplateNoteModel = gson.fromJson(noteJson.toString(), TemplateNoteModel::class.java)
            add(model)
        }
    }

    /**
     * Synchronized because it is re-entered from io-scheduler callbacks and from save callbacks;
     * the poll and the emptiness check below happen under the same lock.
     */
    @Synchronized
    fun applyNext(argument: SpaceArgument?) {
        val note = pendingNotes.poll()
        if (note == null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "apply finished")
            }
            callback.onApplied(savedNoteGuid, savedIsPeso)
            return
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "create note ${note.title}, guid=${note.noteId}, spaceId =${argument?.spaceGuid}, spaceNotebookId = ${argument?.spaceNotebookGuid}")
        }

        // Checked after polling, so only the final model sees an empty queue; with three notes
        // this gives false, false, true, and only the last note is saved with draft mode on.
        val isLastModel = pendingNotes.isEmpty()

        var spaceNoteGuid: String? = null

        // With a space, a fresh guid is generated and a row is inserted; import starts only after
        // the insert emits, so the saver receives a guid whose row is already written.
        if (null != argument) {
            spaceNoteGuid = Evernote.randomUuid()
            VelviTraNote(
                spaceNoteGuid,
                argument.spaceNotebookGuid,
                argument.spaceGuid,
                null,
                null,
                true
            ).let {
                VelviTraNoteDao().insertModel(it)
                    .observeOn(Schedulers.io())
                    .subscribe {
                        importNoteContent(note, argument, spaceNoteGuid, isLastModel)
                    }
            }
        } else {
            // Without a space the note guid stays null and import starts at once.
            importNoteContent(note, argument, spaceNoteGuid, isLastModel)
        }
    }

    private fun importNoteContent(
        note: TemplateNoteModel,
        argument: SpaceArgument?,
        spaceNoteGuid: String?,
        isLastModel: Boolean
    ) {
        // TempEnmlWriter yields a URI for the written content on the io scheduler. A null URI, a
        // missing stream, a thrown error or an error from the Single all skip this note by calling
        // applyNext, so a bad template does not halt the chain.
        Single.create<Uri?>(TempEnmlWriter(note.content))
            .subscribeOn(Schedulers.io())
            .doOnSuccess { uri ->
                if (uri == null) {
                    applyNext(argument)
                    return@doOnSuccess
                }
                try {
                    // Case-sensitive exact match: only an editorType of exactly PESO selects the
                    // PESO editor.
                    val isPeso = "PESO".compareTo(note.editorType) == 0

                    val saveCallback = NoteSaveCallback(this@TemplateApplier, isPeso, argument)
                    val noteSaver = QuickSendNoteSaver(
                        context,
                        account,
                        spaceNoteGuid,
                        notebookGuid,
                        argument?.spaceGuid,
                        saveCallback
                    )
                    // On a successful parse, control returns through NoteSaveCallback rather than
                    // here.
                    noteSaver.setDraftMode(isLastModel)
                    val input = context?.contentResolver?.openInputStream(uri)
                    if (null == input) {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null, "failure, no input stream got.")
                        }
                        applyNext(argument)
                    } else {
                        // A null defaultFlag counts as false, and a null template type is passed
                        // as an empty string.
                        val xmlParser = NoteXmlParser(isPeso, defaultFlag ?: false, sourceGuid)
                        xmlParser.parseNote(templateType ?: "", input, noteSaver)
                    }
                } catch (e: Throwable) {
                    Logger.log(6, null, e, null)
                    applyNext(argument)
                }
            }
            .doOnError {
                applyNext(argument)
            }
            .subscribe({ }, { Logger.log(6, null, it, null) })
    }
}
