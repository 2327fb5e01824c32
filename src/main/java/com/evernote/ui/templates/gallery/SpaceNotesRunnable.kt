/*
 * An RxJava Action that, when run, starts creating the template's top-level notes in an
 * already-created space. It does this by calling the applier's applySpaceTemplate with the space
 * guid. It also builds a SpaceNotebookApplyCallback that carries the server notebooks, the
 * notebook models, the space and the caller's callback forward.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.functions.Action
import logging3.Timber as Logger
import org.json.JSONArray

/**
 * Starts applying the template notes to the created space.
 */
internal class SpaceNotesRunnable(
        private val applier: SpaceTemplateApplier,
        private val context: Context?,
        private val spaceTitle: String,
        private val space: SpaceProto,
        private val notes: JSONArray?,
        private val notebooks: ArrayList<NoteBookBean>?,
        private val callback: TemplateApplier2.ApplyCallback,
        private val notebookModels: ArrayList<SpaceTemplateApplier.NotebookModel>

               ) : Action {

    override fun run() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start creating notes for the space ${space.guid}")
        }
        // context may be null. It is passed through unchanged to the applier and the callback.
        applier.applySpaceTemplate(context, spaceTitle, space.guid, notes,
            CreateSpaceResponseHandler.SpaceNotebookApplyCallback(notebooks, callback, space, applier, context, spaceTitle, notebookModels))
    }
}
