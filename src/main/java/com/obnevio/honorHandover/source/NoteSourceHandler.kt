/*
 * Drives the sending side of a note handover. When a peer asks to continue (trackScreen), it syncs
 * notes. On success it sends a JSON message with noteId and the current userId through
 * HonorHandoverManager. trackUser finishes the activity when the peer's result equals
 * MiscUtils.getStatusName(1) and shows a failure toast for any other result. The remaining
 * callbacks only log.
 */
package com.obnevio.honorHandover.source

import androidx.fragment.app.FragmentActivity
import com.evernote.MiscUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.honorHandover.HonorHandoverManager
import com.obnevio.honorHandover.syncNote
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import callbacks2.TrackingCallback
import org.json.JSONObject

class NoteSourceHandler constructor(private val mActivity: FragmentActivity, private val noteId: String) : TrackingCallback {

    val logTag = "handoverLog#NoteSourceHandler"

    private var syncDisposable: Disposable? = null

    private fun continueHandover() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag continueHandover")
        }
        // The keys "noteId" and "userId" must match what NoteSinkHandler reads with optString and
        // optInt.
        val noteInfo = JSONObject()
        noteInfo.put("noteId", noteId)
        if (AccountUtils.accountManager().isLoggedIn()) {
            noteInfo.put("userId", AccountUtils.accountManager().currentAccount().info().userId())
        } else {
            // Sends 0 when nobody is logged in, so the sink accepts the handover only if its own
            // userId() also equals 0.
            noteInfo.put("userId", 0)
        }
        HonorHandoverManager.sendHandoverContinuityMsg(noteInfo.toString())
    }

    override fun trackEvent(peerNodeId: String, errCode: Int, errInfo: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag onHandoverError peerNodeId=$peerNodeId, errCode=$errCode, errInfo=$errInfo")
        }
    }

    override fun trackScreen(peerNodeId: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag onRecContinuityRequest peerNodeId=$peerNodeId")
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag performSyncNote")
        }
        // The field lets the completion callback dispose of the subscription; a failed sync only
        // shows a toast and sends nothing to the peer.
        syncDisposable = syncNote {
            syncDisposable?.dispose()
            syncDisposable = null
            if (it) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$logTag performSyncNote note sync success, continue handover")
                }
                continueHandover()
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$logTag performSyncNote note sync failed, handover failed!")
                }
                ToastUtils.show(R.string.txt_tip_handover_note_sync_failed)
            }
        }
    }

    override fun trackUser(peerNodeId: String, result: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag onRecContinuityResult peerNodeId=$peerNodeId, result=$result")
        }
        // Only a result that matches the status string closes the source activity; any other
        // result leaves it open.
        if (result == MiscUtils.getStatusName(1)) {
            mActivity.finish()
        } else {
            ToastUtils.show(R.string.txt_tip_handover_failed)
        }
    }

    override fun trackError(peerNodeId: String, content: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag onRecNormalMsg peerNodeId=$peerNodeId, content=$content")
        }
    }
}
