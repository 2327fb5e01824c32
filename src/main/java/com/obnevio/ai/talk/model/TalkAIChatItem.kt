/*
 * Models one chat entry whose state is derived from its ordered event list, rescanned on every
 * call rather than stored. Most getters take the first event of a kind, while the loading check
 * looks at the last event once pre-markers are ignored. getAnswerDisplayType combines these into
 * one display state, with errors outranking loading and loading outranking object creation.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep
import app.state.ChatItemType
import app.state.GenerationState
import com.obnevio.ai.talk.session.DONEEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ExceptionEvent
import com.obnevio.ai.talk.session.LoadingEvent
import com.obnevio.ai.talk.session.ObjectCreatedEvent
import com.obnevio.ai.talk.session.PreEventMarker
import com.obnevio.ai.talk.session.ReasoningEvent

@Keep
class TalkAIChatItem(
    val chatID: String = "",
    var summary: String = "",
    val reasoning: String = "",
    val type: ChatItemType = ChatItemType.QUESTION,
    val content: List<Event> = emptyList(),
    val isPreSet: Boolean = false,
    val isHistory: Boolean = false, //是否是历史数据
    var isShowRegen: Boolean = false
) {

    fun getPreMarker(): PreEventMarker? {
        val marker = content.filterIsInstance<PreEventMarker>().firstOrNull()
        return marker
    }

    private fun getObjectCreateEvent(): Event? {
        val event = content.filterIsInstance<ObjectCreatedEvent>().firstOrNull()
        return event
    }

    fun getSessionId(): String? = content.firstOrNull()?.sessionId

    /**
     * Throws NoSuchElementException on empty content, unlike getSessionId, which returns null.
     */
    fun getCreateTime(): String? = content.first().createTime

    fun getLoadingEvent(): LoadingEvent? {
        // Loading counts only while it is the latest non-marker event: [Loading, PreMarker] yields
        // the loading event, but [Loading, DONE] yields null.
        val event = content.filter { it !is PreEventMarker }.lastOrNull() as? LoadingEvent
        return event
    }

    fun getExceptionEvent(): ExceptionEvent? {
        val event = content.filterIsInstance<ExceptionEvent>().firstOrNull()
        return event
    }

    fun isDone() = content.filterIsInstance<DONEEvent>().firstOrNull() != null

    fun isDeepThink() =
        content.filterIsInstance<ReasoningEvent>().firstOrNull() != null

    fun getAnswerDisplayType(): GenerationState {
        return when {
            // The order of checks matters: an item with both an exception and a loading event
            // shows ERROR.
            getExceptionEvent() != null -> GenerationState.ERROR

            getLoadingEvent() != null -> GenerationState.LOADING

            getObjectCreateEvent() != null -> GenerationState.OBJECT_CREATE

            else -> GenerationState.SSE_RESPONSE
        }

    }

}
