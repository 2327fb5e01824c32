/*
 * Collects session limit signals from ChatSessionService.errorChannel while the calling coroutine
 * runs and shows the matching paywall on the activity. Page and word limits open the file page
 * paywall, chat limits open the AI times paywall, and other types do nothing.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.session.ChatSessionService
import com.obnevio.ai.talk.session.SessionCountType
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.peltelio.voice.showAiTimesPaywall
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * 协程：收集并处理会话错误事件
 */
internal object SessionEventCollectorCoroutine {
    suspend fun collectSessionEvents(activity: TalkAIActivity) {
        // receiveAsFlow consumes the channel, so each signal reaches only one collector, and
        // collect suspends until the channel closes or the coroutine is cancelled.
        ChatSessionService.errorChannel
            .receiveAsFlow()
            .collect { SessionEventEmitter(activity).emit(it) }
    }

    class SessionEventEmitter(
        private val activity: TalkAIActivity
    ) : FlowCollector<SessionCountType> {
        override suspend fun emit(value: SessionCountType) {
            when (value) {
                SessionCountType.PAGE_COUNT -> AiPayWallHelper.showAiFilePageExceedLimitPayWall(activity, activity.supportFragmentManager)
                SessionCountType.WORD_COUNT -> AiPayWallHelper.showAiFilePageExceedLimitPayWall(activity, activity.supportFragmentManager)
                SessionCountType.CHAT_COUNT -> showAiTimesPaywall(activity.supportFragmentManager, "ai_talk_my_note", "ai_talk_my_note")
                else -> {}
            }
        }

    }

}
