package com.evernote.task.util

import com.evernote.client.Account2
import com.evernote.util.QuickSendNoteSaver
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * As a save callback: stores the created guid and the save error, then releases the latch.
 * As a subscriber: emits 101 when [TaskNoteUtil.isSpaceNote] is false, otherwise
 * 102 when the note's notebook is reported locked and 100 when it is not.
 */
class NoteCreationCallback(
    private val account: Any?,
    private val notebookGuidRef: Any,
    private val noteGuid: Any
) :
    SingleOnSubscribe<Any>, QuickSendNoteSaver.SaveCallback {
    /**
     * In this role, the three constructor values must be the guid holder, the error holder and the
     * latch.
     */
    override fun onSaveFinish(error: String?, guid: String?, b: Boolean) {
        account as AtomicReference<String>
        notebookGuidRef as AtomicReference<String>
        noteGuid as CountDownLatch
        // A null or empty guid or error leaves the earlier value as it was.
        if (!guid.isNullOrEmpty()) {
            account.set(guid)
        }

        if (!error.isNullOrEmpty()) {
            notebookGuidRef.set(error)
        }
        // The latch is always released, even when neither value was set, so a waiter never hangs.
        noteGuid.countDown()
    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        account as String
        notebookGuidRef as Account2
        noteGuid as ObjectRef<String>
        if (TaskNoteUtil.isSpaceNote(account)) {
            val linked = notebookGuidRef.notes().isLinkedNote(account)
            noteGuid.element = notebookGuidRef.notes().getNotebookGuidForNote(account, linked)
            val isNotebookLocked: Boolean? =
                notebookGuidRef.getNoteStoreProvider().isNotebookLocked(noteGuid.element)
            // A null lock state counts as unlocked and gives 100.
            if (isNotebookLocked == true) {
                emitter.onSuccess(102)
            } else {
                emitter.onSuccess(100)
            }
        } else {
            emitter.onSuccess(101)
        }
    }

}
