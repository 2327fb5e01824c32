package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.clipper.ClipItem
import com.obnevio.clipper.bean.ClipBean
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLog
import java.util.LinkedList
import java.util.Queue

/**
 * Clips the WeChat web-clip notes of an account one at a time in an off-screen [WebViewClipper]:
 * each note's page is loaded and clipped, the clipped page is kept as the note's clip draft
 * ([ClipDraftManager.saveClip]), and the image download ([MitaNoImageDownloadManager]) then writes
 * it to the note. A page that fails counts one attempt; once a note has used all its attempts, a
 * failure page is written to it instead. When no note is left, the abstracts of the clipped notes
 * are requested ([AbstractGenerationManager]).
 *
 * Each session holds a token from start to end; the controller goes idle (and lets its WebView
 * go) once no token is out and no note is queued. Its state is touched on the main thread only
 * (callbacks from other threads post there); the drafts are written on the io scheduler.
 */
class ClipSessionController private constructor() {

    lateinit var mAccount: Account2
        private set
    lateinit var context: Context
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val queue: Queue<ClipItem> = LinkedList()
    private val openTokens = HashSet<Int>()
    private var nextToken = 1
    private var clipper: WebViewClipper? = null
    private var current: ClipState? = null
    /** Set when wakeUp comes while a run is going on: the queue is read again once it is empty. */
    private var reloadRequested = false

    /**
     * Starts clipping the notes of [account] that wait for it (from any thread). A call while a
     * run is going on makes that run read the queue again at its end.
     */
    fun wakeUp(account: Account2) {
        handler.post {
            if (current != null || queue.isNotEmpty()) {
                reloadRequested = true
                return@post
            }
            mAccount = account
            context = Evernote.getAppContext()
            loadQueue()
            nextClip()
        }
    }

    /** The session of [token] has ended with its clip written to the note's draft (from any thread). */
    fun completeToken(token: Int) {
        handler.post {
            if (openTokens.remove(token) && AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "clip session $token completed")
            }
        }
    }

    /** Ends [session] and goes on with the next note (from any thread). */
    fun finishSession(session: ClipState) {
        handler.post { endSession(session) }
    }

    private fun endSession(session: ClipState) {
        if (session.finished) {
            return
        }
        session.finished = true
        // the token is handed back even when the session ended without completing it
        openTokens.remove(session.token)
        if (current === session) {
            current = null
        }
        nextClip()
    }

    private fun loadQueue() {
        queue.addAll(ClipNoteQueries.queryWechatMitaNoNotes(mAccount))
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "there are ${queue.size} notes to clip")
        }
    }

    private fun nextClip() {
        if (current != null) {
            return
        }
        var clipInfo = queue.poll()
        if (clipInfo == null && reloadRequested) {
            reloadRequested = false
            loadQueue()
            clipInfo = queue.poll()
        }
        if (clipInfo == null) {
            goIdle()
            return
        }
        val token = nextToken++
        openTokens.add(token)
        val session = ClipState(clipInfo, ClipDraftManager(mAccount, context, clipInfo), token)
        current = session
        if (!session.draftManager.hasPendingUpdate()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "note ${clipInfo.guid} has used all its clip attempts")
            }
            saveFailure(session, "too many attempts")
            return
        }
        val url = clipInfo.sourceUrl
        if (url.isNullOrEmpty() || !clipInfo.isValidUrl(url)) {
            handleClipError(this, WebViewClipper.ClipError.HTTP_ERROR, null, session)
            return
        }
        val webClipper = clipper ?: WebViewClipper(context).also { clipper = it }
        webClipper.delegate = ClipCallbackAdapter(this, session)
        val mode = if (clipInfo.currentType == ClipItem.ClipType.ARTICLE) 2 else 1
        when (webClipper.startClip(url, handler, mode)) {
            // 1: the page loads and the adapter hears the outcome; 2: the network error is posted to it
            1, 2 -> Unit
            else -> handleClipError(this, WebViewClipper.ClipError.JAVASCRIPT_ERROR, null, session)
        }
    }

    /**
     * Writes the failure page of [session]'s note (on the io scheduler), which ends the note's
     * clipping, then ends the session.
     */
    private fun saveFailure(session: ClipState, reason: String?) {
        val draft = session.draftManager
        Schedulers.io().scheduleDirect {
            draft.saveFailedClip(reason, DraftSaveResultHandler(FailureFinish(this, session), draft))
        }
    }

    private fun goIdle() {
        if (openTokens.isNotEmpty()) {
            return
        }
        clipper?.let {
            it.delegate = null
            it.dispose()
            it.destroy()
        }
        clipper = null
        if (!this::mAccount.isInitialized) {
            return
        }
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "no more notes to clip")
        }
        MitaNoImageDownloadManager.start(mAccount, context)
        val account = mAccount
        Thread({ AbstractGenerationManager.getInstance().generateAbstractsForNotes(account) }, "AbstractGeneration").start()
    }

    /** Ends the session of a note once its failure page was written (or could not be). */
    private class FailureFinish(private val controller: ClipSessionController, private val session: ClipState) : ClipDraftManager.ClipFinishListener {
        override fun onFinish(clipId: String, error: String?) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "failure page of note $clipId written, error = $error")
            }
            controller.handler.post(SessionCompletionRunnable(SessionCompletionHandler(controller, session.token, session), error == null))
        }
    }

    private class SessionCompletionRunnable(private val completion: (Boolean) -> Unit, private val success: Boolean) : Runnable {
        override fun run() = completion(success)
    }

    companion object {
        private val instance = ClipSessionController()

        @JvmStatic
        fun getInstance(): ClipSessionController = instance

        /** The page of [state]'s note was clipped: it is kept as the note's clip draft, unless it is empty. */
        @JvmStatic
        fun handleClipReady(controller: ClipSessionController, clip: ClipBean, state: ClipState) {
            if (state.finished) {
                return
            }
            if (!state.clipInfo.isValidUrl(clip.content)) {
                handleClipError(controller, WebViewClipper.ClipError.JAVASCRIPT_ERROR, clip.title, state)
                return
            }
            if (clip.title.isEmpty()) {
                clip.title = state.clipInfo.title ?: ""
            }
            val done = ClipResultCallback(controller, state.token, state, clip, state.clipInfo)
            Schedulers.io().scheduleDirect { state.draftManager.saveClip(clip, done) }
        }

        /**
         * The page of [state]'s note could not be clipped: the attempt is counted, and the note
         * gets its failure page once it has none left; else it is tried again at the next run.
         */
        @JvmStatic
        fun handleClipError(controller: ClipSessionController, error: WebViewClipper.ClipError, message: String?, state: ClipState) {
            if (state.finished) {
                return
            }
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "failed to clip note ${state.clipInfo.guid}: $error ${message ?: ""}")
            }
            val attempts = state.clipInfo.attemptCount + 1
            if (error == WebViewClipper.ClipError.NETWORK_UNAVAILABLE) {
                // not the page's fault: no attempt is counted, and the run stops until the next wake-up
                controller.queue.clear()
                finishSession(controller, state)
                return
            }
            AttemptCountUpdater.asyncUpdateAttemptCount(state.draftManager, attempts)
            if (attempts >= state.clipInfo.maxAttempts) {
                controller.saveFailure(state, error.name)
            } else {
                releaseToken(controller, state.token)
                finishSession(controller, state)
            }
        }

        /** Hands back [token] without its clip having been written. */
        @JvmStatic
        fun releaseToken(controller: ClipSessionController, token: Int) {
            controller.handler.post {
                if (controller.openTokens.remove(token) && AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "clip session $token released")
                }
            }
        }

        @JvmStatic
        fun finishSession(controller: ClipSessionController, session: ClipState) = controller.finishSession(session)
    }
}
