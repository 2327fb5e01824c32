/*
 * Pushes a new chat list into the activity's adapter. When the user sits at the bottom of a
 * scrollable list and no new history arrives, it also restores the first visible row and its pixel
 * offset afterwards.
 */
package com.obnevio.ai.talk

import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.ai.talk.model.TalkAIChatItem

/**
 * 聊天列表更新处理器：保持滚动位置并更新适配数据
 */
internal class ChatListUpdateHandler(private val activity: TalkAIActivity) : (List<TalkAIChatItem>) -> Unit {
    override fun invoke(list: List<TalkAIChatItem>) {
        // Nothing happens before the view is bound or when the list uses another layout manager.
        val binding = activity.getBinding() ?: return
        val layoutManager = binding.rvChat.layoutManager as? LinearLayoutManager ?: return
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        val adapter = activity.getChatAdapter()
        val count = adapter?.itemCount ?: 0
        // With 10 items and row 9 visible this is true; with an empty list and no visible row, -1
        // equals 0 - 1, so it is also true.
        val isAtBottom = lastVisiblePosition == count - 1
        val canScroll = binding.rvChat.canScrollVertically(1)
        // True only when the incoming list carries history items that the adapter does not yet
        // report.
        val hasHistory = list.any { it.isHistory } && adapter?.hasHistory() == false
        if (!isAtBottom || !canScroll || hasHistory) {
            adapter?.updateItems(list)
        } else {
            val position = layoutManager.findFirstVisibleItemPosition()
            val offset = (layoutManager.getChildAt(0)?.top ?: 0)
            adapter?.updateItems(list)
            layoutManager.scrollToPositionWithOffset(position, offset)
        }
    }
}
