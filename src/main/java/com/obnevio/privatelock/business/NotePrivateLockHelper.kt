/*
 * Looks up and caches one notebook's private-lock status through PrivateLockManager. The
 * constructor starts the query, and a coroutine in the manager's scope waits for the callback and
 * stores the result. getLockStatus returns null until that query has finished.
 */
package com.obnevio.privatelock.business

import androidx.lifecycle.Lifecycle
import com.evernote.android.collect.UriConverters
import com.obnevio.privatelock.PrivateLockManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class NotePrivateLockHelper(notebookGUID: String?) {

    /** 记录当前笔记本的隐私锁状态 */
    @Volatile
    private var lockStatus: Boolean? = null

    /** 生命周期 */
    private var state: Lifecycle.State = Lifecycle.State.INITIALIZED

    init {
        setNoteBookGuid(notebookGUID)
    }

    fun getLockStatus(): Boolean? {
        return lockStatus
    }

    /**查询并记录笔记本隐私锁状态*/
    fun setNoteBookGuid(guid: String?) {
        UriConverters.log("PlTimingDetect setNoteBookGuid = $guid")
        // A null or empty guid starts no query, so the status stays null.
        if (guid.isNullOrEmpty()) {
            return
        }

        // Once a status is stored, later guids are ignored, so the helper keeps the first status
        // it received.
        if (lockStatus != null) {
            UriConverters.log("PlTimingDetect 已有状态信息,无需再次查询笔记本隐私锁状态")
            return
        }

        PrivateLockManager.getCoroutineScope().launch {
            // Turns the callback API into a suspend call; the coroutine waits here until the
            // callback resumes it.
            val noteBookLockStatus = suspendCancellableCoroutine<Boolean> { continuation ->
                PrivateLockManager.queryNoteBookLockStatusById(guid) { status ->
                    continuation.resume(status)
                }
            }
            // Written from the coroutine's thread; the field is volatile so callers on other
            // threads see the new value.
            lockStatus = noteBookLockStatus
            UriConverters.log("PlTimingDetect setNoteBookGuid = $guid  noteBookLockStatus = $lockStatus  state = $state")
        }
    }

}
