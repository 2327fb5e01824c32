package com.obnevio.velvitra.dbhelper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Deletes the space notes filed in the notebook [notebookGuid] from the note table of [noteDao];
 * emits whether any row went (false on errors), then completes.
 */
class NoteCascadeDeletion(
    private val noteDao: VelviTraNoteDao,
    private val notebookGuid: String,
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val lines = noteDao.account.syncStatus.delete(noteDao.uri, "space_notebook_guid=?", arrayOf(notebookGuid))
            emitter.onNext(lines > 0)
        } catch (e: Exception) {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }
}
