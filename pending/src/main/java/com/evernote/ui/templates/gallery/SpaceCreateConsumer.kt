/*
 * Handles the server reply to a space-creation request. A non-zero status either retries creation
 * under the next ordered name or reports failure, and a reply without a space is also a failure.
 * On success it turns the reply's notebooks into SpaceNotebookEntity objects and saves the space
 * locally. It then chains SaveNotebooksMapper for those entities and SpaceApplyRunnable for the
 * template notes, so the final result reaches callback from that chain.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.errors.ViewUtils
import com.evernote.ui.phone.PhoneUtils
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.R
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import java.util.ArrayList
import lib.shared.space.entity.SpaceEntity
import lib.shared.space.entity.SpaceNotebookEntity
import lib.shared.space.store.SpaceStore
import logging3.Timber as Logger
import org.json.JSONArray

internal class SpaceCreateConsumer<T>(
        val spaceService: SpaceTemplateCreator,
        val context: Context?,
        val templateNotes: JSONArray,
        val spaceNotebooks: JSONArray,
        val spaceName: String,
        val callback: TemplateApplier2.ApplyCallback,
        val notebookBeans: ArrayList<SpaceNotebookEntity>) : Consumer<T> {

    override fun accept(updateDataBean: T) {
        // The cast assumes the stream emits UpdateDataBean, and any other T fails here with a
        // ClassCastException.
        val dataBean = updateDataBean as UpdateDataBean
        if (dataBean.getCommonResponse().status != 0) {
            // Status 11029 starts a fresh createSpaceAndNotebooks call named
            // PhoneUtils.nextOrderedString(spaceName), and that call reports through the same
            // callback, so this consumer reports nothing itself.
            if (dataBean.getCommonResponse().status == 11029) {
                spaceService.createSpaceAndNotebooks(context,
                        templateNotes,
                        spaceNotebooks,
                        PhoneUtils.nextOrderedString(spaceName),
                        callback)
            } else {
                var errId = ViewUtils.getErrorMessageRes(dataBean.getCommonResponse()
                        .status)
                // A result of -1 from getErrorMessageRes means there is no message for this
                // status, so the generic failure string is used.
                if (errId == -1) {
                    errId = R.string.apply_template_failed
                }
                val logger = Logger
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, "createSpaceAndNotebooks failed, error code is ${dataBean.getCommonResponse().status}")
                }
                // The failure result carries a null guid, the requested name and the raw status.
                callback.onResult(false, context?.getString(errId),
                        TemplateSpaceApplyResult(null, spaceName, dataBean.getCommonResponse().status))
            }
            return
        }
        val space: SpaceProto? = dataBean.space
        if (space == null) {
            val logger = Logger
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "internal error, the server didn't create space.")
            }
            // Unlike the status failure above, this result carries no TemplateSpaceApplyResult.
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
            return
        }
        // Stays null when the reply has no notebooks, and SaveNotebooksMapper receives it as null.
        var spaceNotebooks: ArrayList<SpaceNotebookEntity>? = null

        // The raw NoteBookBean list goes to SpaceApplyRunnable, while the entity list built below
        // goes to SaveNotebooksMapper.
        val notebooks: ArrayList<NoteBookBean>? = dataBean.notebooks
        dataBean.notebooks?.apply {
            spaceNotebooks = arrayListOf()
            forEach {
                spaceNotebooks!!.add(SpaceNotebookEntity(it.guid, it.name,
                        it.spaceId, null,
                        null, null,
                        null, null, true, false))
            }
        }

        // The steps are chained in this order: save the space, save the notebook entities, then
        // run SpaceApplyRunnable with the raw notebooks.
        SpaceStore().saveSpace(
                SpaceEntity(space.guid, space.name, null,
                        spaceService.account.userId.toString(),
                        null, null, null, null,
                        null, null, null,
                        null, false, null)
        ).p0(false)
                .flatMap(SaveNotebooksMapper(spaceNotebooks))
                .C(SpaceApplyRunnable(this@SpaceCreateConsumer, space, notebooks))
                .subscribe()

    }

}
