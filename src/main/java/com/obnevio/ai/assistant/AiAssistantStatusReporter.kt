package com.obnevio.ai.assistant

/**
 * Sink that hands each reported batch to AiAssistantStatusUpdater.refreshStatuses.
 */
internal class AiAssistantStatusReporter : AiAssistantStatusSink {
    override fun report(items: Collection<AiAssistantStatusKey>) {
        AiAssistantStatusUpdater.refreshStatuses(items)
    }
}
