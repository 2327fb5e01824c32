package com.obnevio.everscan.material

import android.content.Context
import android.net.Uri
import com.obnevio.utils.QuickNoteHelper
import com.evernote.data.model.DraftConflict
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftListener
import com.evernote.note.composer.draft.DraftMetaInfo
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteDraft
import com.evernote.publicinterface.note.NoteSource
import com.obnevio.library.bean.Material
import logging3.Timber as Logger
import java.io.File

/**
 * Supplies content, title and the audio attachment for the draft saved by TranslationExporter, and
 * reports the result to its callback.
 */
class TranslationDraftListener(
    private val material: Material,
    private val context: Context,
    private val filePath: String,
    private val callback: TranslationCallback
) : DraftListener() {

    override fun getContentUri(): Uri {
        // Must resolve to the same file TranslationExporter wrote the note content to.
        return Uri.fromFile(File(TranslationExporter.getNoteDraftPath("${material.resourceHash}/record_content.enml")))
    }

    /**
     * A non-null error goes to onError; otherwise onSuccess gets the guid, possibly null.
     */
    override fun onSaveFinish2(error: String?, guid: String?, b: Boolean) {
        if (error != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils error = $error")
            }
            callback.onError(error)
        } else {
            callback.onSuccess(guid)
        }
    }

    override fun getTags(): MutableList<String>? {
        return null
    }

    override fun handleConflict(ec: DraftConflict?): NoteDraft.ResponseType? {
        return NoteDraft.ResponseType.NO_RESPONSE
    }

    /**
     * One attachment only: the audio file at filePath, typed as audio/mpeg.
     */
    override fun getResources(): MutableList<DraftResource>? {
        val ret: MutableList<DraftResource> = ArrayList()
        val attachment = Attachment(
            context,
            Uri.fromFile(File(filePath)),
            2,
            material.name,
            "audio/mpeg",
            material.resourceSize,
            null,
            null
        )
        ret.add(attachment)
        return ret
    }

    override fun configureNote(metaInfo: DraftMetaInfo) {
        metaInfo.setSource(NoteSource.DEFAULT)
        // Throws if the material has no name.
        var name = material.name!!
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - createTitle name = $name")
        }
        var noteGuid = QuickNoteHelper.findNoteGuidByTitle(name)
        if (!noteGuid.isNullOrEmpty()) {
            // Append a counter to the original name until no note has that title
            var index = 1
            var title: String? = null
            // If "Memo" and "Memo (1)" both exist, the loop ends with title "Memo (2)".
            while (noteGuid != null) {
                title = "$name ($index)"
                noteGuid = QuickNoteHelper.findNoteGuidByTitle(title)
                index++
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - createTitle title = $title")
            }
            name = title!!
        }
        metaInfo.setTitle(name)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils getMetaInfo = ${metaInfo.describe()}")
        }
    }

    override fun isReadOnly(): Boolean {
        return false
    }
}
