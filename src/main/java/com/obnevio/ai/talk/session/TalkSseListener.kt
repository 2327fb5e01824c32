/*
 * Relays an OkHttp server-sent-event stream to the responder. Each event is appended to a shared
 * cache under the session event id and then dispatched. Close and failure queue actions on
 * messageChannel, ending with null.
 */
package com.obnevio.ai.talk.session

import okhttp3.sse.EventSource as a_2
import okhttp3.sse.EventSourceListener as s_2
import logging3.Timber as Logger
import okhttp3.Response
import java.net.UnknownHostException
import javax.net.ssl.SSLException

internal class TalkSseListener(private val talkSession: SSEMessageResponder) : s_2() {
    override fun onOpen(eventSource: a_2, response: Response) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE onOpen")
        }
    }

    override fun onClosed(eventSource: a_2) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE onClosed")
        }
        // trySend never suspends, so if the channel refuses an item it is dropped rather than
        // blocking this callback.
        talkSession.messageChannel.trySend { it.reset() }
        talkSession.messageChannel.trySend(null)
    }

    override fun onEvent(eventSource: a_2, id: String?, type: String?, data: String) {
        // The pair is cached before dispatch, and a null type is stored as an empty string.
        SSEMessageResponder.cache.getOrPut(talkSession.event.id) { mutableListOf() }.add(
            Pair(type.orEmpty(), data)
        )
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE onEvent : data = $data ; type = $type ; id = $id")
        }
        talkSession.dispatchEvent(type, data)
    }

    override fun onFailure(eventSource: a_2, t: Throwable?, response: Response?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE onFailure error ${t?.toString()} response $response")
        }
        val exceptionEvent = ExceptionEvent(
            talkSession.event.id,
            "ASSISTANT",
            status = when (t) {
                // A null throwable and an SSLException share code 9000 with an empty message.
                null, is SSLException -> ExceptionEvent.Status(code = 9000, msg = "")
                is UnknownHostException -> ExceptionEvent.Status(code = 9001, msg = "网络请求失败 请稍后重试")
                else -> ExceptionEvent.Status(code = 9002, msg = "网络请求失败，请稍后重试")
            },
            sessionId = talkSession.event.sessionId
        )
        // The error event is queued ahead of the reset and null, so it arrives before the teardown
        // that onClosed also sends.
        talkSession.messageChannel.trySend { it.addEvents(listOf(exceptionEvent), sameCell = true) }
        talkSession.messageChannel.trySend { it.reset() }
        talkSession.messageChannel.trySend(null)
    }
}
