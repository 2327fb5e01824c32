/*
 * Handles the receiving side of a note handover. onCancel reads the peer's JSON content and
 * compares its userId with the signed-in account. On a mismatch it fails the handover; on a match
 * it starts trySyncNote. That waits one second on GlobalScope, syncs notes, then hands off to
 * continueHandover. continueHandover opens the note named by "noteId" through getNoteLaunchIntent,
 * passing a ContinueHandoverCallback that holds this handler. Every failure shown here ends in
 * handleHandoverResult, which reports the result, shuts the handover service down and finishes the
 * activity.
 */
package com.obnevio.honorHandover.sink

import androidx.fragment.app.FragmentActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import callbacks2.ActionCallback
import com.obnevio.R
import com.obnevio.honorHandover.HonorHandoverManager
import com.obnevio.honorHandover.getNoteLaunchIntent
import com.obnevio.honorHandover.syncNote
import kotlinx.coroutines.delay
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.json.JSONObject

class NoteSinkHandler : ActionCallback {

    /**
     * Holds the running sync so its completion callback can dispose of it and clear the field.
     */
    private var syncDisposable: Disposable? = null

    /**
     * Set back to 0 in onCancel each time a same-user handover starts a sync.
     */
    internal var handoverState = 0

    /**
     * A null or malformed handoverContent makes JSONObject throw, so it goes to the catch and
     * fails the handover.
     */
    private fun continueHandover(activity: FragmentActivity, handoverContent: String?) {
        try {
            val jsonObject = JSONObject(handoverContent)
            // optString returns an empty id, rather than throwing, when "noteId" is missing, so
            // the lookup still runs with that empty id.
            val handoverNoteId = jsonObject.optString("noteId")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#NoteSinkHandler continueHandover find handoverNoteId=$handoverNoteId")
            }
            getNoteLaunchIntent(activity, handoverNoteId, activity.supportFragmentManager,
                    ContinueHandoverCallback(this, activity, handoverContent))
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "handoverLog#NoteSinkHandler continueHandover error")
            }
            // Any exception, including one thrown while building the launch intent, is reported as
            // a failed handover and closes the activity.
            handleHandoverResult(activity, false)
        }
    }

    /**
     * Finishing the activity here means every call, success or failure, ends the sink screen after
     * the service has been torn down.
     */
    internal fun handleHandoverResult(activity: FragmentActivity, result: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#NoteSinkHandler handleHandoverResult result=$result")
        }
        // The result is sent before deInitHandoverService, so the peer hears the outcome while the
        // service is still set up.
        HonorHandoverManager.sendHandoverResult(result)
        HonorHandoverManager.deInitHandoverService()
        activity.finish()
    }

    internal fun trySyncNote(activity: FragmentActivity, handoverContent: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#NoteSinkHandler trySyncNote")
        }
        // The one-second delay and the sync run in a coroutine, so onCancel returns at once and
        // the activity stays open until a result arrives.
        GlobalScope.launch {
            // wait a moment before starting the note sync
            delay(1000)
            syncDisposable = syncNote {
                // The subscription is released inside its own callback, so the field does not keep
                // holding a finished sync.
                syncDisposable?.dispose()
                syncDisposable = null
                if (it) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "handoverLog#NoteSinkHandler trySyncNote sync note success, continue handover")
                    }
                    continueHandover(activity, handoverContent)
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "handoverLog#NoteSinkHandler performSyncNote note sync failed, handover failed at sink")
                    }
                    ToastUtils.show(R.string.txt_tip_handover_note_sync_failed)
                    handleHandoverResult(activity, false)
                }
            }
        }
    }

    /**
     * Only logs; the handover does not use the file path here.
     */
    override fun onConfirm(activity: FragmentActivity, peerNodeId: String, filePath: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#NoteSinkHandler onRecContinuityFile peerNodeId=$peerNodeId, filePath=$filePath")
        }
    }

    override fun onCancel(activity: FragmentActivity, peerNodeId: String, content: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#NoteSinkHandler onRecContinuityMsg peerNodeId=$peerNodeId, content=$content")
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverUtils checkIsSameUser")
        }
        // Stays false if parsing or the account lookup throws, so an error counts as a different
        // user.
        var isSameUser = false
        try {
            // A missing "userId" reads as 0, the same value the source sends when it is not logged
            // in.
            val peerUserId = JSONObject(content).optInt("userId", 0)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverUtils checkIsSameUser peerUserId=$peerUserId")
            }
            // For example, a peer userId of 42 continues only if the local account's userId() is
            // also 42.
            if (peerUserId == AccountUtils.accountManager().currentAccount().info().userId()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverUtils checkIsSameUser same user")
                }
                isSameUser = true
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverUtils checkIsSameUser not same user?")
                }
                isSameUser = false
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "handoverLog#HandoverUtils checkIsSameUser error")
            }
        }

        if (!isSameUser) {
            ToastUtils.show(R.string.txt_tip_handover_different_account)
            handleHandoverResult(activity, false)
        } else {
            // The raw content is passed on unchanged, so continueHandover reads "noteId" from the
            // same JSON later.
            handoverState = 0
            trySyncNote(activity, content)
        }
    }

}
