/*
 * Handles the server's reply to creating a space during a space-template apply. A name clash
 * retries the apply with a copy suffix. Other error statuses, or a reply with no space, end in a
 * failure callback. On success it stores the space and then its notebooks locally, and after both
 * saves SpaceNotesRunnable continues the apply. SpaceNotebookApplyCallback then turns the space's
 * notebooks into notes one notebook at a time, or reports success when there are none.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import app.lanlevel.BlockMatrixUtil
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.R
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import logging3.Timber as Logger
import app.model.notes.VelviTra
import app.model.notes.VelviTraNotebook
import org.json.JSONArray
import io.reactivex.ObservableSource as StreamSource
import java.util.LinkedList

internal class CreateSpaceResponseHandler(private val spaceTemplateApplier:
                                          SpaceTemplateApplier, private val context: Context?,
                                          private val notes: JSONArray?,
                                          private val notebooks: JSONArray?,
                                          private val spaceName: String,
                                          private val templateId: String,
                                          private val callback: TemplateApplier2.ApplyCallback,
                                          private val notebookModels: ArrayList<SpaceTemplateApplier.NotebookModel>)
    : (UpdateDataBean) -> Unit {
    /**
     * The callback gets exactly one result from this handler unless the name clash path hands the
     * work, and the same callback, to a new apply.
     */
    override fun invoke(bean: UpdateDataBean) {
        // Starts as the generic failure text and is replaced only when the status has its own
        // message.
        var errorRes = R.string.apply_template_failed
        if (bean.commonResponse.status != 0) {
            if (bean.commonResponse.status == 11029) {
                //同名需要加后缀重试
                spaceTemplateApplier.applyTemplateToSpace(
                        context, notes, notebooks,
                        BlockMatrixUtil.incrementCopySuffix(spaceName),
                        templateId, callback
                )
                // Returning here leaves the result to the retried apply, which is handed the same
                // callback.
                return
            }
            // 服务端错误码对应的提示文案，-1 表示没有对应文案
            val statusRes = com.caverock.androidsvg.g.c(bean.commonResponse.status)
            if (statusRes != -1) {
                errorRes = statusRes
            }
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "createSpaceAndNotebooks failed, error code is ${bean.commonResponse.status}")
            }
            val errorMsg = context?.getString(errorRes)
            // This failure result carries the requested space name and the server status, but no
            // space guid.
            callback.onResult(
                    false, errorMsg, TemplateSpaceApplyResult(
                    null, spaceName, bean.commonResponse.status)
            )
            return
        }
        val spaceBean = bean.space
        // A zero status with no space in the reply still counts as a failure.
        if (spaceBean == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "internal error, the server didn't create space.")
            }
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
            return
        }
        // The raw notebook beans are kept for SpaceNotesRunnable, while the mapped copies below
        // are only used for the local save.
        val noteBookBeans = bean.notebooks
        //调用Model层保存数据
        val spaceNotebookBeans = bean.notebooks?.map {
            VelviTraNotebook(
                    it.guid, it.name, it.spaceId, null, null, null, null, null, true, false
            )
        }
        // The space is saved first and its notebooks only after that, through flatMap; the note
        // step in doOnComplete runs only when the whole chain completes without error.
        VelviTraDbHelper()
                .insertModel(
                        VelviTra(
                                spaceBean.guid,
                                spaceBean.name,
                                null,
                                spaceTemplateApplier.account.userId.toString(),
                                null, null, null, null, null, null, null, null,
                                false,
                                null
                        ))
                .defaultIfEmpty(false)
                .flatMap(SaveSpaceNotebooksFunction(spaceNotebookBeans), false, Int.MAX_VALUE)
                .doOnComplete(
                        SpaceNotesRunnable(
                                spaceTemplateApplier,context, templateId,
                                spaceBean, notes, noteBookBeans,
                                callback, notebookModels
                        )
                )
                .subscribe({ }, {
                    // Any error in either save skips doOnComplete and reports a generic failure
                    // instead.
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "save space and notebooks failed: ${it.message}")
                    }
                    callback.onResult(false, context?.getString(R.string.apply_template_failed))
                })
    }

    /**
     * Ignores the Boolean from the space insert and returns the stream that saves the space
     * notebooks.
     */
    internal class SaveSpaceNotebooksFunction(
            private val spaceNotebookBeans: List<VelviTraNotebook>?)
        : (Boolean) -> StreamSource<out Boolean> {
        override fun invoke(it: Boolean): StreamSource<out Boolean> = SpaceRepository().insertList(spaceNotebookBeans)
    }

    /**
     * Runs after the space's own template has been applied and decides whether notebook notes
     * still need creating.
     */
    internal class SpaceNotebookApplyCallback(private val notebooks: ArrayList<NoteBookBean>?,
                                              private val callback: TemplateApplier2.ApplyCallback,
                                              private val space: SpaceProto,
                                              private val spaceTemplateApplier: SpaceTemplateApplier,
                                              private val context: Context?,
                                              private val spaceName: String,
                                              private val notebookModels: ArrayList<SpaceTemplateApplier.NotebookModel>)
        : TemplateApplier.ApplyListener {
        /**
         * Three cases: null notebooks or an empty list report success with the space's guid and
         * name, and any other list starts the notebook note creator.
         */
        override fun onApplied(uuid: String?, animation: Boolean) {
            if (notebooks == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "the space has no space notebooks, so space template apply finished.")
                }
                callback.onResult(
                        true, null, TemplateSpaceApplyResult(space.guid,
                        space.name)
                )
            } else {
                val spaceGuid = space.guid
                val spaceTitle = space.name
                if (notebooks.isNotEmpty()) {
                    // The creator gets a new LinkedList copy of the notebooks, so the list held by
                    // this callback is not changed by it.
                    spaceTemplateApplier.NotebookNoteCreator(context, spaceName, spaceGuid, spaceTitle,
                            LinkedList(notebooks), notebookModels, callback).createNextNotebookNotes()
                } else {
                    callback.onResult(true, null, TemplateSpaceApplyResult(spaceGuid, spaceTitle))
                }
            }
        }
    }
}
