/*
 * Runs one note-generation session on a GlobalScope coroutine. It posts a loading event and passes
 * the event's chats and its own coroutine scope to TalkAiNoteGenerator.generateNote. It then
 * reports an ObjectCreatedEvent carrying the resulting guid before calling reset(). finish cancels
 * the stored Job.
 */
package com.obnevio.ai.talk.session

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.service.TalkAiNoteGenerator
import logging3.Timber as DebugLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ChatNoteGenerator(private val event: GenerateNoteEvent) : SessionCommand<GenerateNoteEvent> {

    private var job: Job? = null

    override fun start(messageHandler: SessionListener) {
        job = GlobalScope.launch {
            messageHandler.addEvents(listOf(LoadingEvent(id = event.id, sessionId = event.sessionId)))
            // fails with UninitializedPropertyAccessException when the note service is not set up
            AppInitHelper.noteService
            val chats = event.chats
            // noteInfo may be null; the guid is then null, and the result event is still sent.
            val noteInfo = TalkAiNoteGenerator.generateNote(this, chats)
            val resultEvent = ObjectCreatedEvent(id = event.id,
                sessionId = event.sessionId,
                guid = noteInfo?.guid)
            messageHandler.addEvents(listOf(resultEvent), true)
            // The result_panel view_show tracking event fires only when success() is true; reset
            // runs either way.
            if (resultEvent.success()) {
                AppInitHelper.trackerService.trackEvent("yx_ai_assistant", "result_panel", "view_show")
                DebugLogger.d { "trackEvent: result_panel, view_show" }
            }
            messageHandler.reset()
        }
    }

    /**
     * The safe calls make this a no-op when start was never called.
     */
    override fun finish() {
        job?.cancel()
        job?.cancelChildren()
        DebugLogger.d { "stop generate note session" }
    }
}
