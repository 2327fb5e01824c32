/*
 * Applies a space template. After a network check, it checks the space name, then asks the server
 * to create the space with one notebook for each usable entry in the template's notebook array.
 * The response goes to CreateSpaceResponseHandler and request errors go to
 * ApplyTemplateErrorHandler. applySpaceTemplate creates the space's top-level notes.
 * NotebookNoteCreator then walks the created notebooks one at a time, starting each notebook's
 * notes only after the previous notebook finishes. Failures before the request report false with
 * the apply_template_failed string.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.SpaceNameCheckSubscriber
import io.reactivex.Observable
import com.obnevio.velvitra.request.VelviTraMemberRequestManager
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.json.JSONArray
import java.util.LinkedList

class SpaceTemplateApplier(val account: Account2) {

    fun applyTemplateToSpace(
        context: Context?,
        notes: JSONArray?,
        notebooks: JSONArray?,
        title: String,
        templateId: String,
        callback: TemplateApplier2.ApplyCallback
    ) {
        // With no network, the call fails at once and sends no request. A null context gives a
        // null message.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onResult(
                false, context?.getString(R.string.apply_template_failed)
            )
            return
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "apply template to space, spaceTitle is $title")
        }

        // Checks the space name first, then creates the space and its notebooks
        Observable.create(SpaceNameCheckSubscriber(VelviTraDbHelper(), title, 0))
                .subscribeOn(Schedulers.computation())
            .subscribe {
                // Runs in the name check's onNext consumer, once for each emission.
                createSpaceNotebooks(context, notes, notebooks, title, templateId, callback)
            }

    }

    /**
     * Requests the server to create the space and its notebooks.
     */
    private fun createSpaceNotebooks(
        context: Context?,
        notes: JSONArray?,
        notebooks: JSONArray?,
        title: String,
        templateId: String,
        callback: TemplateApplier2.ApplyCallback
    ) = try {
        // One model per notebook entry that has a "notes" array. A missing bookName becomes an
        // empty string through optString.
        val notebookModels = arrayListOf<NotebookModel>()
        notebooks?.let {
            val total = it.length()
            for (i in 0 until total) {
                val item = it.getJSONObject(i)
                // An entry without a "notes" array is logged and skipped, so the server is not
                // asked to create that notebook. A non-object entry throws from getJSONObject and
                // fails the whole apply through the outer catch.
                try {
                    val name = item.optString("bookName")
                    val notebookNotes = item.getJSONArray("notes")
                    notebookModels.add(NotebookModel(name, notebookNotes))
                } catch (e: Throwable) {
                    Logger.log(3, null, e, null)
                }
            }
        }

        // Names keep the array order and may repeat.
        val names = notebookModels.map { it.name }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Request server to create space and space notebooks")
        }
        // Lazily creates the shared request manager. The null check runs outside the lock.
        if (VelviTraMemberRequestManager.instance == null) {
            synchronized(VelviTraMemberRequestManager::class.java) {
                VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
            }
        }
        val resp = VelviTraMemberRequestManager.instance!!.createSpaceWithNotebooks(title, names)
        resp.subscribe(
                CreateSpaceResponseHandler(
                    this@SpaceTemplateApplier,
                    context,
                    notes,
                    notebooks,
                    title,
                    templateId,
                    callback,
                    notebookModels
                ),
                ApplyTemplateErrorHandler(
                    callback,
                    context
                )
            )
    } catch (e: Throwable) {
        // Any throw while building the models or the request ends here as a single failed result.
        Logger.log(6, null, e, null)
        callback.onResult(
            false, context?.getString(R.string.apply_template_failed)
        )
    }



    /**
     * Non-empty notes are applied with the account's default notebook and a SpaceArgument whose
     * notebook guid is null, which targets the space itself. With null or empty notes, the
     * listener is treated as a SpaceNotebookApplyCallback and called at once with a null guid and
     * allSucceed false.
     */
    internal fun applySpaceTemplate(
         context: Context?,
         spaceTitle: String,
         spaceGuid: String,
         notes: JSONArray?,
         templateApplyListener: TemplateApplier.ApplyListener
    ) {
        if (notes != null && notes.length() != 0) {
            val notebook = account.info().defaultNotebook
            TemplateApplier(
                spaceTitle, notebook, notes, account, context, null, false, templateApplyListener
            ).applyNext(TemplateApplier.SpaceArgument(spaceGuid, null))
        } else {
            (templateApplyListener as CreateSpaceResponseHandler.SpaceNotebookApplyCallback).onApplied(
                null, false
            )
        }
    }

    /**
     * Pairs a template notebook's bookName with the notes to create in it. Matching to server
     * notebooks is by this name.
     */
    internal data class NotebookModel(val name: String, val notes: JSONArray)

    /**
     * notebooks is a queue drained by createNextNotebookNotes. spaceGuid and spaceNotebookGuid are
     * only echoed in the final result.
     */
    internal inner class NotebookNoteCreator(
        private val context: Context?,
        private val title: String?,
        private val spaceGuid: String,
        private val spaceNotebookGuid: String?,
        private val notebooks: LinkedList<NoteBookBean>,
        private val notebookModels: List<NotebookModel>,
        private val callback: TemplateApplier2.ApplyCallback) {
        /**
         * Each call takes one notebook off the queue, and each completion calls this method again,
         * so notebooks are handled one after another. For example, with a queue of [A, B] and a
         * model only for B: A is polled and skipped, B's notes are applied, and the next call
         * finds the queue empty and reports success.
         */
        @Synchronized fun createNextNotebookNotes() {
            val notebook = notebooks.poll()
            if(notebook == null) {
                callback.onResult(true, null,
                    TemplateSpaceApplyResult(spaceGuid, spaceNotebookGuid))
                return
            }
            // With duplicate names, the first matching model is used for every such notebook.
            val model = notebookModels.firstOrNull { it.name == notebook.name }
            if(model == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "unable to find corresponding notebook model for notebook ${notebook.name}")
                }
                createNextNotebookNotes()
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start creating notes for space notebook ${notebook.name}")
            }
            TemplateApplier(title,
                account.info().defaultNotebook,
                model.notes, account, context, null, false,
                object: TemplateApplier.ApplyListener {
                    override fun onApplied(notebookGuid: String?, allSucceed: Boolean) {
                        // allSucceed is not checked, so the final result is true once the queue
                        // empties.
                        createNextNotebookNotes()
                    }
                }
            ).applyNext(TemplateApplier.SpaceArgument(spaceGuid, notebook.guid))
        }

    }

}
