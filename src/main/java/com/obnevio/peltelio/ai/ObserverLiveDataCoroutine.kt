/*
 * Routes view model events to the fragment: collectEvents feeds viewModel.events into an
 * EventCollector. That collector sends AiRequestInfoEvent params to requestAiCe and
 * LimitCountEvent counts to updateLimitCount, logging each at level 4 when loggable. Any other
 * AIEvent is ignored.
 */
package com.obnevio.peltelio.ai

import com.obnevio.peltelio.ai.viewmodel.AIEvent
import com.obnevio.peltelio.ai.viewmodel.AiRequestInfoEvent
import com.obnevio.peltelio.ai.viewmodel.LimitCountEvent
import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger

class ObserverLiveDataCoroutine(private val fragment: AiAssistantFragment) {

    class EventCollector(private val fragment: AiAssistantFragment) : FlowCollector<AIEvent> {
        override suspend fun emit(value: AIEvent) {
            when (value) {
                is AiRequestInfoEvent -> {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, " receive GetCeResultInfoEvent!")
                    }
                    fragment.requestAiCe(value.params)
                }
                is LimitCountEvent -> {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "receive AILimitCountEvent!")
                    }
                    fragment.updateLimitCount(value.limitCount)
                }
            }
        }
    }

    /**
     * Suspends for as long as the flow keeps emitting, so it must run in a coroutine whose scope
     * decides when collection stops.
     */
    suspend fun collectEvents() {
        fragment.viewModel.events.collect(EventCollector(fragment))
    }

}
