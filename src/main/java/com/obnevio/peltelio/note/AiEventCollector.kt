/*
 * Routes AI view-model events to the fragment's command dispatcher. A scenario event's params go
 * out as a request, and the result is passed back to the AI view model. An insert-content event's
 * payload goes straight to the dispatcher. Any other event is only logged at level 4.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.ai.viewmodel.AIEvent
import com.obnevio.peltelio.ai.viewmodel.AiInsertContentEvent
import com.obnevio.peltelio.ai.viewmodel.ScenarioEvent
import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger

/*
 * AI事件收集器
 */
class AiEventCollector(private val fragment: PelteLioFragment) : FlowCollector<AIEvent> {

    override suspend fun emit(value: AIEvent) {
        when (value) {
            is ScenarioEvent -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, " super note fragment receive NotifyGetNoteCeRequestInfoEvent!")
                }
                // If commandDispatcher is null, the safe call skips the request, so the view model
                // gets no reply for this event.
                fragment.commandDispatcher?.requestAiParams(value.params) { resultParams ->
                    // 处理返回的参数
                    fragment.getAiViewModel().notifyAiCeAiRequestInfo(resultParams)
                }
            }
            is AiInsertContentEvent -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, " super note fragment receive InsertAiContentEvent!")
                }
                fragment.commandDispatcher?.insertAiContent(value.aiInsertContent)
            }
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, " super note fragment receive other event ignore!")
                }
            }
        }
    }
}
