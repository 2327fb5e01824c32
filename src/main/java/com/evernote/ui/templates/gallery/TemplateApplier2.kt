/*
 * Applies a gallery template, given as a JSON string, to the account. applyTemplate reads the
 * "type" field and the "template" object, then routes the work by type: NOTE templates go into an
 * existing notebook, NOTEBOOK templates into a newly created local or space notebook, and SPACE
 * templates to spaceApplier. The note and notebook flows end in a TemplateApplier started with
 * applyNext. Its listener turns onApplied(guid, more) into a success result on the ApplyCallback,
 * while failures report false with the apply_template_failed string. Notebook-name clashes are
 * retried with BlockMatrixUtil.incrementCopySuffix(title).
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.text.TextUtils
import app.lanlevel.BlockMatrixUtil
import app.errors.RetryHandler
import com.evernote.android.ce.javascript.bridge.ActionConsumer
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.Account2
import com.evernote.messaging.notesoverview.FunctionConsumer2
import com.evernote.provider.NotebookUtil
import com.evernote.provider.NotebookUtil.NameCheckResult.NameError
import com.evernote.task.ui.presenter.SwitchConsumerPredicateAdapter
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.retrofit.error.ApiErrors
import logging3.Timber as Logger
import org.json.JSONArray
import org.json.JSONObject
import sessionstore.SessionHolder

class TemplateApplier2(val account: Account2) {
    /**
     * Read only for SPACE templates. Kotlin throws UninitializedPropertyAccessException if it is
     * read before it is assigned, so it must be set before any SPACE template is applied.
     */
    lateinit var spaceApplier: SpaceTemplateApplier

    /**
     * applyTemplate matches the constant names through valueOf against the JSON "type" field, so
     * that field must be exactly SPACE, NOTEBOOK or NOTE.
     */
    enum class TemplateType(val value: String) {
        SPACE("SPACE"),
        NOTEBOOK("NOTEBOOK"),
        NOTE("NOTE")
    }

    /**
     * Retry handler passed to createSpace by applyInSpaceNotebook. It carries everything needed to
     * restart that flow under a new title, or to continue it once the space name is resolved.
     */
    private class RetryingApplyTask(val spaceRepository: SpaceRepository, val title: String, val spaceId: String, val templateId: String, val data: NoteData, val applier: TemplateApplier2, val notes: JSONArray?, val context: Context?, val callback: ApplyCallback) : RetryHandler {
        public override fun onError(result: ApiErrors.ApiError) {
            // Error code 11030 restarts the space-notebook flow with the copy-suffixed title
            // instead of failing. Every other error is logged and reported as a failure.
            if (result.code == 11030) {
                this.applier.applyInSpaceNotebook(templateId, this.notes, BlockMatrixUtil.incrementCopySuffix(this.title), this.data, this.context, this.callback)
                return
            }
            Logger.log(6, null, result, null)
            this.callback.onResult(false, this.context?.getString(R.string.apply_template_failed))
        }

        public override fun cancel() {
            // Resolves the space name on the computation scheduler, then applies the notes into
            // that space. The resolved name is used both in the SpaceArgument and as the notebook
            // guid that SpaceNotebookApplyListener reports.
            spaceRepository.updateSpaceName(this.title, this.spaceId).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(ActionConsumer({ name: String ->
                val space = TemplateApplier.SpaceArgument(this.spaceId, name)
                // Notebook fallback order, the same as in applyNoteTemplate: the data's
                // notebookGuid, then SessionHolder.sessionToken, then the account's default
                // notebook.
                var notebookGuid = this.data.notebookGuid
                if (TextUtils.isEmpty(notebookGuid)) {
                    if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                        notebookGuid = SessionHolder.sessionToken
                    } else {
                        notebookGuid = this.applier.account.info().defaultNotebook
                    }
                }
                // This task is only built in applyInSpaceNotebook after its null check on
                // construction, so notes is non-null here. The applier is started with linked set
                // to false.
                TemplateApplier(this.templateId, notebookGuid, this.notes!!, this.applier.account, this.context, this.data.spaceGuid, false, SpaceNotebookApplyListener(this.callback, name) as TemplateApplier.ApplyListener).applyNext(space)
            } as (Any?) -> Any?, 2), FunctionConsumer2({ t: Throwable ->
                Logger.log(6, null, t, null)
                // Any error from the name lookup is logged and ends the flow as a failure.
                this.callback.onResult(false, this.context?.getString(R.string.apply_template_failed))
            } as Any.() -> Any, 1), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    /**
     * linked is true only when applyNoteTemplate took the space branch, and it is copied into each
     * TemplateNoteApplyResult.
     */
    private class NoteApplyListener(private val callback: ApplyCallback, private val linked: Boolean) : TemplateApplier.ApplyListener {
        public override fun onApplied(guid: String?, hasNextBatch: Boolean) {
            val applyResult = TemplateNoteApplyResult(guid, this.linked, hasNextBatch)
            this.callback.onResult(true, null, applyResult)
        }
    }

    /**
     * Reports the guid from onApplied together with the created notebook's guid from the
     * NameCheckResult and the title actually used, which may carry a copy suffix after name
     * clashes.
     */
    private class NotebookApplyListener(private val callback: ApplyCallback, private val result: NotebookUtil.NameCheckResult, private val notebookTitle: String) : TemplateApplier.ApplyListener {
        public override fun onApplied(guid: String?, needMore: Boolean) {
            this.callback.onResult(true, null, TemplateNotebookApplyResult(guid, this.result.guid, this.notebookTitle, needMore))
        }
    }

    /**
     * spaceNotebookGuid receives the resolved space name passed in by RetryingApplyTask.cancel.
     */
    private class SpaceNotebookApplyListener(private val callback: ApplyCallback, private val spaceNotebookGuid: String) : TemplateApplier.ApplyListener {
        public override fun onApplied(guid: String?, needMore: Boolean) {
            this.callback.onResult(true, null, TemplateSpaceNotebookApplyResult(guid, this.spaceNotebookGuid, needMore))
        }
    }


    /**
     * apply the notes of the template in the current notebook, or in the space notebook when in a space
     */
    private fun applyNoteTemplate(templateId: String, construction: JSONArray?, data: NoteData, context: Context?, callback: ApplyCallback) {
        // A missing "notes" array is reported as a failure before any notebook lookup is done.
        if (construction == null) {
            callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
            return
        }
        // When the data names no notebook, the session token is tried first and the account's
        // default notebook last.
        var linkedGuid = data.notebookGuid
        var spaceId: String? = null
        if (TextUtils.isEmpty(linkedGuid)) {
            if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                linkedGuid = SessionHolder.sessionToken
            } else {
                linkedGuid = this.account.info().defaultNotebook
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so only a non-empty space guid selects the
        // space branch.
        if (!TextUtils.isEmpty(data.spaceGuid)) {
            spaceId = data.spaceGuid
        }
        // In a space, the applier starts from a SpaceArgument built from the space guid and the
        // space notebook guid, and the results are marked linked. Otherwise it starts with
        // applyNext(null) and the results are marked not linked.
        if (spaceId != null) {
            TemplateApplier(templateId, linkedGuid, construction, this.account, context, spaceId, data.isLinked, NoteApplyListener(callback, true) as TemplateApplier.ApplyListener).applyNext(TemplateApplier.SpaceArgument(spaceId, data.spaceNotebookGuid))
            return
        }
        TemplateApplier(templateId, linkedGuid, construction, this.account, context, data.spaceGuid, data.isLinked, NoteApplyListener(callback, false) as TemplateApplier.ApplyListener).applyNext(null)
    }

    /**
     * create new notebook and apply construction in that notebook
     */
    private fun createNotebookAndApply(templateId: String, construction: JSONArray?, title: String, context: Context?, linked: Boolean?, callback: ApplyCallback) {
        // createNotebook returns a NameCheckResult. A non-null error means no usable guid, and the
        // when below chooses between failing and retrying with another name.
        val result = this.account.notebooks().createNotebook(title, false)
        if (result.error != null) {
            when (result.error) {
                NameError.NAME_EMPTY -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name should not be empty!")
                    }
                    callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
                    return
                }
                NameError.NAME_EXISTS -> {
                    // The clashing title is passed through incrementCopySuffix, and the whole
                    // method recurses with the new title. It keeps going while the name still
                    // exists, and stops on success or on any other error.
                    val newTitle = BlockMatrixUtil.incrementCopySuffix(title)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "duplicate notebook name is found, generate new name and try applying, the new name is " + newTitle)
                    }
                    createNotebookAndApply(templateId, construction, newTitle, context, linked, callback)
                    return
                }
                NameError.NAME_INVALID -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name is invalid!")
                    }
                    callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
                    return
                }
                NameError.NAME_LONG -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name is too long!")
                    }
                    callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
                    return
                }
                else -> {
                }
            }
            return
        }
        // If there are notes, they are batched into the new notebook by TemplateApplier. If there
        // are none, the empty notebook still counts as success, with a null result.
        if (construction != null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "batching creating note for notebook " + result.guid)
            }
            TemplateApplier(templateId, result.guid, construction, this.account, context, null, linked, NotebookApplyListener(callback, result, title) as TemplateApplier.ApplyListener).applyNext(null)
            return
        }
        callback.onResult(true, null, null)
    }

    /**
     * create a notebook in the space and apply construction in that notebook
     */
    private fun applyInSpaceNotebook(templateId: String, construction: JSONArray?, title: String, data: NoteData, context: Context?, callback: ApplyCallback) {
        if (construction == null) {
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
            return
        }
        // applyTemplate routes here only when spaceGuid is non-empty, and RetryingApplyTask reuses
        // the same data, so the !! holds on both paths.
        val spaceId = data.spaceGuid!!
        val spaceRepository = SpaceRepository()
        // The name lookup runs on the computation scheduler. The first consumer handles the
        // returned name, and the second reports any error as a failure.
        spaceRepository.updateSpaceName(title, spaceId).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(SwitchConsumerPredicateAdapter({ name: String ->
            // generate new title if name duplicate
            if (name.length > 0) {
                val newTitle = BlockMatrixUtil.incrementCopySuffix(title)
                applyInSpaceNotebook(templateId, construction, newTitle, data, context, callback)
            } else {
                // Lazily creates the shared VelvitraRequests instance with a double check under a
                // class lock, so concurrent callers create at most one.
                if (VelvitraRequests.instance == null) {
                    synchronized(VelvitraRequests::class.java) {
                        if (VelvitraRequests.instance == null) {
                            VelvitraRequests.instance = VelvitraRequests()
                        }
                    }
                }
                val requests = VelvitraRequests.instance!!
                // The RetryingApplyTask given to createSpace continues or ends this flow through
                // its onError and cancel methods.
                requests.createSpace(spaceId, title, TemplateApplier2.RetryingApplyTask(spaceRepository, title, spaceId, templateId, data, this@TemplateApplier2, construction, context, callback))
            }
        } as (Any?) -> Any?, 2), FunctionConsumer2({ t: Throwable ->
            Logger.log(6, null, t, null)
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
        } as Any.() -> Any, 1), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * apply template
     * @param templateData template data
     * @param context context
     */
    public fun applyTemplate(templateData: String, data: NoteData, context: Context?, callback: ApplyCallback) {
        try {
            // Malformed JSON throws here. A missing or unknown "type" makes optString yield a
            // value that valueOf rejects with an exception. The catch at the end turns either case
            // into a failure result.
            val templateObj = JSONObject(templateData)
            val typeStr = templateObj.optString("type")
            val type = TemplateType.valueOf(typeStr)
            val template = templateObj.optJSONObject("template")
            if (template == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "Internal error, missing template object!")
                }
                callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
                return
            }
            // A missing title or templateId becomes an empty string; only the template and
            // construction objects are required.
            val title = template.optString("title")
            val templateId = template.optString("templateId")
            val construction = template.optJSONObject("construction")
            if (construction == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "Internal error, missing templateStructure object!")
                }
                callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start applying template, type is " + typeStr + ", title is " + title)
            }

            // For example,
            // {"type":"NOTEBOOK","template":{"title":"Trip","construction":{"notes":[]}}} with no
            // spaceGuid creates a local notebook titled Trip. If that name is taken, it retries
            // with incrementCopySuffix("Trip").
            when (type) {
                TemplateType.NOTE -> applyNoteTemplate(templateId, construction.optJSONArray("notes"), data, context, callback)
                TemplateType.NOTEBOOK -> {
                    val notes = construction.optJSONArray("notes")
                    // Without a space the notebook is created locally and synchronously; inside a
                    // space, creation goes through the space repository and createSpace.
                    if (TextUtils.isEmpty(data.spaceGuid)) {
                        createNotebookAndApply(templateId, notes, title, context, data.isLinked, callback)
                        return
                    }
                    applyInSpaceNotebook(templateId, notes, title, data, context, callback)
                    return
                }
                TemplateType.SPACE -> {
                    // A SPACE template passes both its "notes" and "notebooks" arrays to
                    // spaceApplier; either may be null if the key is absent.
                    this@TemplateApplier2.spaceApplier.applyTemplateToSpace(context, construction.optJSONArray("notes"), construction.optJSONArray("notebooks"), title, templateId, callback)
                    return
                }
                else -> return
            }
        } catch (e: Throwable) {
            // Besides parse errors, this catches anything thrown synchronously by the chosen flow,
            // such as from createNotebook, and always reports it as a failure.
            callback.onResult(false, context?.getString(R.string.apply_template_failed), null)
        }

    }

    /**
     * On failure, success is false and message holds the user-facing text. In this class, result
     * is null on failure and for an empty new notebook; otherwise it is a note, notebook or
     * space-notebook result.
     */
    interface ApplyCallback {
        fun onResult(success: Boolean, message: String?, result: TemplateApplyResult? = null)
    }
}
