/*
 * Composer callback for a real-time translation note. It attaches the recording at filePath as
 * audio/mpeg, sets a title that does not collide with an existing note, and points the composer at
 * an ENML body file located through RealTimeTranslationNote.resolvePath. Its save outcome goes to
 * the ResultCallback under the same contract as AudioNoteCreateTask.
 */
package com.obnevio.everscan.note

import android.content.Context
import android.net.Uri
import broadcast.BroadcastActions
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.obnevio.library.bean.Material
import com.obnevio.utils.QuickNoteHelper
import app.image.Note
import logging3.Timber as LogUtil
import com.evernote.note.composer.draft.DraftCallback as DraftSaveCallback
import java.io.File

class RealTimeTranslationNoteTask (
    private val material: Material,
    private val context: Context,
    private val filePath: String,
    private val callback: ResultCallback
    ) : DraftSaveCallback() {
    /**
     * A non-null first argument means failure and becomes the error message; otherwise the second
     * argument is passed to onSuccess.
     */
    override fun onSaveFinish(draft: String?, guidOrError: String?, isClip: Boolean) {
        if (draft != null) {
            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils error = $draft")
            }
            callback.onError(draft)
        } else {
            callback.onSuccess(guidOrError)
        }
    }

    override fun getResources(): MutableList<DraftResource> {
        val resources = mutableListOf<DraftResource>()
        val draftResource = Attachment(
            context,
            Uri.fromFile(File(filePath)),
            2,
            material.name,
            "audio/mpeg",
            material.resourceSize,
            null,
            null
        )
        resources.add(draftResource)
        return resources
    }

    override fun getMetaInfo(metaInfo: MetaInfo) {
        metaInfo.source = BroadcastActions.targetY
        // Throws if the material has no name.
        var name = material.name!!
        if (LogUtil.isLoggable(3, null)) {
            LogUtil.log(3, null, null, "[SCAN_PEN] - createTitle name = $name")
        }
        var noteGuid = QuickNoteHelper.findNoteGuidByTitle(name)
        // Titles are numbered from 1 upward; e.g. if "Talk" and "Talk (1)" exist, the note is
        // saved as "Talk (2)".
        if (!noteGuid.isNullOrEmpty()) {

            // Number the title until no existing note uses it
            var count = 1
            var title: String? = null

            while (noteGuid != null) {
                title = "$name ($count)"
                noteGuid = QuickNoteHelper.findNoteGuidByTitle(title)
                count++
            }
            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(3, null, null, "[SCAN_PEN] - createTitle title = $title")
            }

            name = title!!
        }
        metaInfo.setTitle(name)

        if (LogUtil.isLoggable(3, null)) {
            LogUtil.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils getMetaInfo = ${metaInfo.guid}")
        }
    }

    /**
     * Uses the resource hash and the record_content.enml file name that createNote uses, but
     * resolves the path through RealTimeTranslationNote rather than getDraftFilePath.
     */
    override fun getSourceENMLUri(): Uri {
        return Uri.fromFile(
            File(
                RealTimeTranslationNote.resolvePath(
                    material.resourceHash + "/record_content.enml"
                )
            )
        )
    }

    override fun getTags(): MutableList<String>? {
        return null
    }

    fun isExistingNote(): Boolean {
        return false
    }

    fun getSaveMode(note: Note?): Int {
        return 1
    }
}
