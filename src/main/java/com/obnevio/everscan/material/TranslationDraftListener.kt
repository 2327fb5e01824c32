/*
 * Supplies the note draft saver with what it needs for one exported material: the ENML body file,
 * the audio attachment, a unique title and the source. It then passes the save outcome to a
 * TranslationCallback. TranslationExporter.exportToNote writes the ENML to the draft path before
 * it starts the save, so getSourceENMLUri can read that body.
 */
package com.obnevio.everscan.material

import android.content.Context
import android.net.Uri
import com.obnevio.utils.QuickNoteHelper
import app.image.Note
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftCallback as DraftListener
import com.evernote.note.composer.draft.MetaInfo as DraftMetaInfo
import com.evernote.note.composer.draft.DraftResource
import broadcast.BroadcastActions
import com.obnevio.library.bean.Material
import logging3.Timber as Logger
import java.io.File

class TranslationDraftListener(
    private val material: Material,
    private val context: Context,
    private val filePath: String,
    private val callback: TranslationCallback
) : DraftListener() {

    override fun getSourceENMLUri(): Uri {
        // Builds the same path from resourceHash that TranslationExporter.exportToNote wrote to,
        // so the draft reads the body that was just written.
        return Uri.fromFile(File(TranslationExporter.getNoteDraftPath("${material.resourceHash}/record_content.enml")))
    }

    /**
     * A non-null error is logged and passed to onError; otherwise the guid, which may be null,
     * goes to onSuccess, and the flag is ignored.
     */
    override fun onSaveFinish(error: String?, guid: String?, b: Boolean) {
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

    override fun onConflictDetection(ec: Note?): Int {
        return 1
    }

    /**
     * The one attachment is the audio at filePath, with the material's name and size.
     * TranslationExporter hashed the same file's bytes into the en-media tag, so that tag refers
     * to this resource.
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

    override fun getMetaInfo(metaInfo: DraftMetaInfo) {
        metaInfo.setSource(BroadcastActions.targetY)
        // This throws if the material has no name.
        var name = material.name!!
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - createTitle name = $name")
        }
        var noteGuid = QuickNoteHelper.findNoteGuidByTitle(name)
        if (!noteGuid.isNullOrEmpty()) {
            // Append a counter to the original name until no note has that title
            var index = 1
            var title: String? = null
            // Example: if "Lecture" and "Lecture (1)" both exist, the loop tries "Lecture (1)" and
            // then "Lecture (2)". It stops when a lookup returns null, so the title becomes
            // "Lecture (2)". Each try is one lookup.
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
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils getMetaInfo = $metaInfo")
        }
    }

    fun isReadOnly(): Boolean {
        return false
    }
}
