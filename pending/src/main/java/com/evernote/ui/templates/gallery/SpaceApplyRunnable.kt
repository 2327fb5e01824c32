/*
 * Runs as an Action once the space has been stored locally. It asks parent.spaceService to apply
 * parent.templateNotes to the new space, and when that callback fires it decides whether notebook
 * application must follow. With null or empty notebooks it reports success straight to
 * parent.callback, passing the space guid and name. Otherwise it hands a LinkedList copy of the
 * notebooks, together with parent.notebookBeans and parent.callback, to a NotebooksApplier and
 * starts it, and that applier reports the final result.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import io.reactivex.functions.Action
import java.util.LinkedList
import logging3.Timber as Logger

internal class SpaceApplyRunnable(private val parent: SpaceCreateConsumer<*>,
        private val space: SpaceProto,
        private val notebooks: ArrayList<NoteBookBean>?) : Action {

    override fun run() {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "start creating notes for the space ${space.guid}")
        }
        val spaceService = parent.spaceService
        spaceService.applyTemplateNotes(parent.context, space.guid,
                parent.templateNotes,
                object : TemplateApplier.ApplyCallback {

                    override fun onApplied(rawNoteGuid: String?, isPeso: Boolean) {
                        // A null list comes straight from the server reply's notebooks field, and
                        // it ends in the same success result as an empty list.
                        if (notebooks == null) {
                            val innerLogger = Logger
                            if (innerLogger.isLoggable(4, null)) {
                                innerLogger.log(4, null, null, "the space has no space notebooks, so space template apply finished.")
                            }
                            // no notebook info, that means the space has no notebooks
                            parent.callback.onResult(true, null,
                                    TemplateSpaceApplyResult(space.guid, space.name))
                            return
                        }
                        // Builds a separate LinkedList from the ArrayList, so the applier works on
                        // its own list and not on the one held by this runnable.
                        val newNotebooks = LinkedList(notebooks)
                        if (newNotebooks.isNotEmpty()) {
                            spaceService.NotebooksApplier(parent.context,
                                    space.guid, space.name,
                                    newNotebooks,
                                    parent.notebookBeans, parent.callback).start()
                        } else {
                            parent.callback.onResult(true, null,
                                    TemplateSpaceApplyResult(space.guid, space.name))
                        }
                    }

                })
    }

}
