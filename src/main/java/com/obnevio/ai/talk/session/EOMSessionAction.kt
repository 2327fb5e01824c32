package com.obnevio.ai.talk.session

import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Ends the message of [event]: after a failure ([t] not null) an exception event joins the last cell, then the
 * listener is reset, as TalkSseListener does on close and failure.
 */
internal class EOMSessionAction(val event: Event, val t: Throwable? = null) : (SessionListener) -> Unit {
    override fun invoke(p1: SessionListener) {
        if (t != null) {
            val status = when (t) {
                is SSLException -> ExceptionEvent.Status(code = 9000, msg = "")
                is UnknownHostException -> ExceptionEvent.Status(code = 9001, msg = "网络请求失败 请稍后重试")
                else -> ExceptionEvent.Status(code = 9002, msg = "网络请求失败，请稍后重试")
            }
            p1.addEvents(listOf(ExceptionEvent(event.id, "ASSISTANT", status = status, sessionId = event.sessionId)), true)
        }
        p1.reset()
    }
}
