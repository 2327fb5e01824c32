/*
 * Opens a note for a handover continuation if its launch intent was found, and otherwise resyncs a
 * limited number of times before reporting failure. A non-null intent closes any open note editor
 * and is then started from a live MainActivity or parked on HonorHandoverManager.handoverIntent.
 * In both cases SyncResultCallback is registered so the manager's final Boolean result reaches
 * NoteSinkHandler.handleHandoverResult. Retries use handler.handoverState as their counter, so the
 * handler must keep that value between calls.
 */
package com.obnevio.honorHandover.sink

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evernote.note.composer.NewNoteActivity
import com.evernote.util.ActivityUtils
import com.obnevio.honorHandover.HonorHandoverManager
import com.obnevio.main.activity.MainActivity
import logging3.Timber as AppLog

/**
 * #续写 续写流程新建笔记回调处理
 */
internal class ContinueHandoverCallback(
    private val handler: NoteSinkHandler,
    private val activity: FragmentActivity,
    private val handoverContent: String?) :
    (Intent?) -> Unit {

    override fun invoke(intent: Intent?) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#NoteSinkHandler continueHandover generated note launch intent=$intent")
        }
        if (intent != null) {
            // Sync find note can continue to start note page right now.
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "handoverLog#NoteSinkHandler continueHandover try start note right now")
            }
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "handoverLog#NoteSinkHandler checkAndCloseExistingNotePage")
            }
            // Every open NewNoteActivity is finished first, so the handed-over note does not open
            // on top of an earlier editor page.
            for (activity in ActivityUtils.getAllActivities()) {
                if (activity is NewNoteActivity) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handoverLog#NoteSinkHandler checkAndCloseExistingNotePage find note page, close it first")
                    }
                    activity.finish()
                }
            }

            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "handoverLog#NoteSinkHandler findMainActivity")
            }
            var matchActivity: Activity? = null
            // If several MainActivity instances exist, the last one returned by getAllActivities
            // is used, because the loop keeps overwriting matchActivity.
            for (activity in ActivityUtils.getAllActivities()) {
                if (activity is MainActivity) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handoverLog#NoteSinkHandler findMainActivity find match=$activity")
                    }
                    matchActivity = activity
                }
            }
            if (matchActivity == null) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#NoteSinkHandler continueHandover pending mainActivity to start note page")
                }
                // With no MainActivity alive yet, the intent is only stored on the manager and is
                // not started here.
                HonorHandoverManager.handoverIntent = intent
            } else {
                matchActivity.startActivity(intent)
            }

            HonorHandoverManager.setHandoverResultCallback(SyncResultCallback(handler, activity))
        } else {
            // handoverState counts resyncs from 0. Each null result below 5 increments it and
            // resyncs, so states 0 to 4 give five resyncs. The sixth null result, seen at 5,
            // reports failure and resets the counter to 0.
            if (handler.handoverState == 5) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#NoteSinkHandler continueHandover sync note reach max time, handover failed")
                }
                handler.handleHandoverResult(activity, false)
                // sync max times reset to 0.
                handler.handoverState = 0
            } else {
                // Can not find note match continue conditions yet, need sync again.
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#NoteSinkHandler".plus(" continueHandover find note failed. reSync mSyncCnt=").plus(
                        handler.handoverState))
                }
                //对当前重试次数进行加一操作
                handler.handoverState = handler.handoverState +1
                handler.trySyncNote(activity, handoverContent)
            }
        }
    }

    /**
     * Adapts the manager's result callback by passing syncFinish straight through as the handover
     * success flag.
     */
    class SyncResultCallback constructor(private val handler: NoteSinkHandler, private val activity: FragmentActivity) :
        (Boolean) -> Unit {

        override fun invoke(syncFinish: Boolean) {
            handler.handleHandoverResult(activity, syncFinish)
        }
    }
}
