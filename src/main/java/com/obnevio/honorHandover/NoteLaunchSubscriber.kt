/*
 * Decides on a background thread whether a note may be opened, and reports one of three codes
 * through a Single whose defaults are the values getNoteLaunchIntent switches on.
 */
package com.obnevio.honorHandover

import com.evernote.client.Account2
import com.evernote.task.util.TaskNoteUtil
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

/**
 * Handover 打开笔记前的状态检查
 * -2 笔记所在笔记本是加锁状态，1 可直接打开，-1 笔记沒有激活
 */
class NoteLaunchSubscriber(
        val noteGuid: String,
        val account: Account2,
        val notebookGuidForNote: Ref.ObjectRef<String>,
        private val isLocked: Int = -2,
        private val open: Int = 1,
        private val close: Int = -1,
): SingleOnSubscribe<Int> {

    /**
     * An exception from these lookups reaches the Single as an error, which getNoteLaunchIntent
     * maps to -1.
     */
    override fun subscribe(emitter: SingleEmitter<Int>) {
        val target = this.noteGuid
        val account = this.account
        val notebookGuidForNote = this.notebookGuidForNote
        // Non-space notes end here without filling the notebook guid.
        if (!TaskNoteUtil.isSpaceNote(target)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverUtils getNoteLaunchIntent checkNoteActive=false")
            }
            emitter.onSuccess(close)
            return
        }
        val isLinked = account.uiHelper.isLinked(target)
        // Written into the caller's Ref so its password dialog can use this notebook's guid.
        notebookGuidForNote.element = account.uiHelper.getNotebookGuidForNote(target, isLinked)
        // A null lock status counts as unlocked.
        val noteBookLockStatus = account.noteStoreProvider.isNotebookLocked(notebookGuidForNote.element) ?: false
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "handoverLog#HandoverUtils getNoteLaunchIntent isLinked=$isLinked, noteBookGuid=${notebookGuidForNote.element}, noteBookLockStatus=${noteBookLockStatus}"
            )
        }
        // Exactly one onSuccess is emitted on each path.
        if (noteBookLockStatus) {
            emitter.onSuccess(isLocked)
        } else {
            emitter.onSuccess(open)
        }
    }


}
