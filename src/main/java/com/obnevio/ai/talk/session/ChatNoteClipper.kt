/*
 * Runs one clip-to-note session command on a GlobalScope coroutine. It checks that the event
 * carries a ClipUrlContentMeta and posts a loading event. It then asks MitaNoInitiator.aiClip for
 * a clip guid and suspends in TalkAiClipNoteStateObserver until that clip's result arrives. Each
 * failure or success event sent to the SessionListener is followed by reset(). A failure emits the
 * single ExceptionEvent from exceptionEvents, and success emits a clip ObjectCreatedEvent with the
 * returned guid. start stores the Job so that finish can cancel it.
 */
package com.obnevio.ai.talk.session

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.service.TalkAiClipNoteStateObserver
import com.obnevio.clipper.MitaNoInitiator
import com.obnevio.mindmap.export.MindMapUtils.isScopeActive
import logging3.Timber as DebugLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

class ChatNoteClipper(private val event: CmdEvent) : SessionCommand<CmdEvent> {

    /**
     * Set only by start, so it stays null if finish is called first.
     */
    private var job: Job? = null

    override fun start(messageHandler: SessionListener) {
        // GlobalScope is not tied to any lifecycle, so this job runs until it completes or finish
        // cancels it.
        job = GlobalScope.launch {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "ChatNoteClipper ClipNoteEvent startSession")
            }
            val metadata = event.meta

            //如果是非剪藏场景，生成笔记失败
            if (metadata !is ClipUrlContentMeta) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "ChatNoteClipper ClipNoteEvent meta is not ClipUrlContentMeta")
                }
                messageHandler.addEvents(exceptionEvents())
                messageHandler.reset()
                return@launch
            }
            // Shares event.id and event.sessionId with whichever result or exception event
            // follows.
            val clipLoadingEvent = LoadingEvent(event.id, text = "正在剪藏",sessionId = event.sessionId)
            messageHandler.addEvents(listOf(clipLoadingEvent))

            // fails with UninitializedPropertyAccessException when the note service is not set up
            AppInitHelper.noteService

            val mitaNoUrl = metadata.url

            //发送web剪藏的请求
            val clipGuid = MitaNoInitiator.aiClip(mitaNoUrl)
            // Without a guid there is nothing to wait on, so the session ends as failed.
            if (clipGuid == null) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "ChatNoteClipper ClipNoteEvent clipGuid is null")
                }
                messageHandler.addEvents(exceptionEvents(), true)
                messageHandler.reset()
                return@launch
            }

            // Suspends until the observer reports a result for this guid; finish may cancel the
            // coroutine during the wait.
            val clipResult = TalkAiClipNoteStateObserver.waitForSpecificClipNoteSync(
                clipGuid
            )
            // If the scope is no longer active after the wait, the command stops silently: no
            // event is added and reset is not called.
            if (!isScopeActive(this)) return@launch

            if (!clipResult.success) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "ChatNoteClipper ClipNoteEvent clipResult is not success")
                }
                messageHandler.addEvents(exceptionEvents(), true)
                messageHandler.reset()
                return@launch
            }

            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "ChatNoteClipper ClipNoteEvent clipResult is success : $clipResult")
            }
            val clipSuccessEvent = ObjectCreatedEvent(
                event.id,
                guid = clipResult.guid,
                isClip = true,
                sessionId = event.sessionId
            )
            messageHandler.addEvents(listOf(clipSuccessEvent), true)
            messageHandler.reset()
        }

    }

    /**
     * Builds a new one-element list on each call, tied to this command's event id and session,
     * with status code 9001.
     */
    private fun exceptionEvents(): List<ExceptionEvent> {
        val exceptionalEvent1 = ExceptionEvent(
            event.id,
            status = ExceptionEvent.Status(code = 9001, msg = "剪藏失败"),
            sessionId = event.sessionId
        )
        return listOf(exceptionalEvent1)
    }

    /**
     * The safe calls make this a no-op when start was never called.
     */
    override fun finish() {
        job?.cancel()
        job?.cancelChildren()
        DebugLogger.d { "stop note clipper session" }
    }
}
