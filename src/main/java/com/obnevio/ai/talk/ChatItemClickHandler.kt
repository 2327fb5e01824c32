/*
 * Two-argument callback that routes a tapped chat item and its adapter position to the activity's
 * operate handler.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.model.TalkAIChatItem

/**
 * 聊天项点击处理器：交给 Activity 的操作入口
 */
internal class ChatItemClickHandler(private val activity: TalkAIActivity) : (TalkAIChatItem, Int) -> Unit {
    override fun invoke(item: TalkAIChatItem, position: Int) {
        activity.onChatItemOperate(item, position)
    }
}
