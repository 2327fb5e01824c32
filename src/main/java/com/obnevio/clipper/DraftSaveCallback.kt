/*
 * Draft callbacks for abstract generation. An error removes the note's guid from the owner's
 * pending list under the owner's lock. Every note saves with mode 1, and created meta info is
 * tagged ContentClass.EMPTY.
 */
package com.obnevio.clipper

import broadcast.ContentClass
import callback.DraftCallbackAdapter
import com.evernote.clipper.ClipItem
import com.evernote.note.composer.draft.MetaInfo
import app.image.Note

/**
 * DraftSaveCallback.
 *
 * @param owner The [AbstractGenerationManager] instance.
 * @param clipInfo The note clip.
 */
class DraftSaveCallback internal constructor(private val owner: AbstractGenerationManager, private val clipInfo: ClipItem) : DraftCallbackAdapter() {
    override fun onError(errorType: String?, errorMessage: String?, needAlert: Boolean) {
        synchronized(owner.lock) { owner.pendingNoteGuids.remove(clipInfo.guid) }
    }

    override fun getSaveMode(note: Note?): Int {
        return 1
    }

    override fun onMetaInfoCreated(metaInfo: MetaInfo?) {
        metaInfo?.setContentClass(ContentClass.EMPTY)
    }
}
