/*
 * Creates a new draft note from a template's content. The content is first written to a temp file
 * on an io thread, and the resulting uri is handed to a NoteCreator whose outcome comes back
 * through ResultCallback. When the note data carries a space guid, a VelviTraNote row tying the
 * new note guid to the space and its notebook is inserted first, and the draft is created only
 * after that insert emits. hasSpaceGuid is instance state set at the start of each call and read
 * later by the callbacks. Each new call disposes the previous call's pending write.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.Account2
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.payment.TempEnmlWriter
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import app.model.notes.VelviTraNote
import broadcast.ContentClass
import sessionstore.SessionHolder
import logging3.Timber as Logger
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import notecreation.NoteCreatorCallback

class PersonalTemplateApplier(private val account: Account2) {
    interface ResultCallback {
        /**
         * inSpace echoes hasSpaceGuid as it is when the callback fires. sourceSupported is true
         * only when applyToNote matched the super-note content class.
         */
        fun onResult(success: Boolean, guid: String?, errorMsg: String?, inSpace: Boolean, sourceSupported: Boolean)
    }

    /**
     * Shared by the error path and DraftCallback.onComplete, so a newer call that overwrites it
     * also changes what an older in-flight call reports.
     */
    private var hasSpaceGuid: Boolean = false
    /**
     * Keeps the temp-file write subscription so the next call can cancel it if it has not
     * finished.
     */
    private var disposable: Disposable? = null

    fun applyPersonalTemplate(
        event: ApplyPersonalTemplateEvent,
        noteData: NoteData,
        context: Context,
        callback: ResultCallback
    ) {
        // Generated once so the space-note row and the draft use the same guid.
        val noteGuid: String = Evernote.randomUuid()

        hasSpaceGuid = !noteData.spaceGuid.isNullOrEmpty()


        // Cancelling the earlier write keeps two overlapping calls from both reaching createDraft.
        disposable?.apply {
            if (!this.isDisposed) {
                this.dispose()
            }
        }

        // Writes the template content to a temp file and emits its uri
        disposable = Single.create(TempEnmlWriter(event.content))
            .subscribeOn(Schedulers.io())
            .doOnError { e -> Logger.log(6, null, e, null) }
            .doOnSuccess { contentUri ->
                when {
                    // A null uri is reported as a failure with sourceSupported false, and no draft
                    // is created.
                    contentUri == null -> {
                        val errorString = "unable to save personal template as the uri of the temp file is null."
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null, errorString)
                        }
                        callback.onResult(false, null, errorString, hasSpaceGuid, false)
                    }
                    // In a space, the local space-note link must exist before the draft is
                    // created.
                    hasSpaceGuid -> {
                        val item = VelviTraNote(
                            noteGuid,
                            noteData.spaceNotebookGuid,
                            noteData.spaceGuid,
                            false,
                            0,
                            true
                        )
                        // createDraft runs in the insert's success consumer, on the computation
                        // scheduler.
                        VelviTraNoteDao().insertModel(item)
                            .subscribeOn(Schedulers.computation())
                            .subscribe {
                                createDraft(this@PersonalTemplateApplier, context, noteGuid, noteData, contentUri, event, callback)
                            }
                    }
                    else -> {
                        createDraft(this@PersonalTemplateApplier, context, noteGuid, noteData, contentUri, event, callback)
                    }
                }
            }
            .subscribe({ }, { e -> callback.onResult(false, null, e.message, hasSpaceGuid, false) })
    }

    /**
     * Inner class so that onComplete reads the outer hasSpaceGuid. It supplies the temp-file uri
     * to the creator and edits the note metadata before it is saved.
     */
    private inner class DraftCallback(
        private val contentUri: Uri, private val title: String?, private val source: String?,
        private val callback: ResultCallback
    ) : NoteCreatorCallback() {

        /**
         * Stays false unless applyToNote saw the super-note source. If the creator completes
         * without calling applyToNote, false is reported.
         */
        private var sourceMatched: Boolean = false

        override fun getContentUri(): Uri = contentUri

        /**
         * Success is judged only by a null errorMsg. justSuccess is not used.
         */
        override fun onComplete(errorMsg: String?, guid: String?, justSuccess: Boolean) {
            callback.onResult(errorMsg == null, guid, errorMsg, hasSpaceGuid, sourceMatched)
        }

        /**
         * The title is set only when both it and the note are non-null. Any source is copied
         * as-is, but only one equal to SUPER_NOTE's contentClass string also sets the content
         * class. For example, source "x" sets note.source to "x" and leaves sourceMatched false.
         */
        override fun applyToNote(note: MetaInfo?) {
            if (title != null && note != null) {
                note.setTitle(title)
            }
            if (source != null) {
                note?.source = source
                if (source == ContentClass.SUPER_NOTE.contentClass) {
                    note?.contentClass = ContentClass.SUPER_NOTE
                    sourceMatched = true
                }
            }
        }
    }

    companion object {
        /**
         * Takes the applier explicitly because it lives in the companion object. The two branches
         * differ only in whether spaceGuid is passed to NoteCreator.
         */
        private fun createDraft(
            ets: PersonalTemplateApplier,
            context: Context,
            noteGuid: String,
            noteData: NoteData,
            contentUri: Uri,
            event: ApplyPersonalTemplateEvent,
            callback: ResultCallback
        ) {
            if (noteData.spaceGuid.isNullOrEmpty()) {
                var notebook: String? = noteData.notebookGuid
                val account = ets.account
                // The notebook falls back in order: noteData.notebookGuid, then a non-empty
                // SessionHolder.sessionToken, then the account's default notebook.
                if (notebook.isNullOrEmpty()) {
                    notebook = if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                        SessionHolder.sessionToken
                    } else {
                        account.info().defaultNotebook
                    }

                }

                // A null isLinked is treated as not linked.
                val linked = noteData.isLinked ?: false
                // DraftCallback.applyToNote gives a super-note source its content class.
                NoteCreator(
                    context, noteGuid, notebook, linked, false,
                    ets.DraftCallback(contentUri, event.title, event.source, callback), ets.account
                ).start()
            } else {
                var notebook: String? = noteData.notebookGuid
                val account = ets.account
                if (notebook.isNullOrEmpty()) {
                    notebook = if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                        SessionHolder.sessionToken
                    } else {
                        account.info().defaultNotebook
                    }
                }

                val linked = noteData.isLinked ?: false
                // Same fallback as above, but this constructor also receives the space guid so the
                // draft is created in that space.
                NoteCreator(
                    context, noteGuid, notebook, linked, false,
                    ets.DraftCallback(contentUri, event.title, event.source, callback),
                    ets.account, noteData.spaceGuid
                ).start()
            }
        }

    }
}
