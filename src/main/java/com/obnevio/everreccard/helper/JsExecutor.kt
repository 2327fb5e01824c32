/*
 * Listens to the reconnect-merge helper's event stream and drives the card helper from it. A start
 * event shows progress at zero, while a completion or an error dismisses the card.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.manager.EverRecCardManager
import kotlinx.coroutines.flow.collectLatest

class JsExecutor(private val helper: EverRecCardMergeCardHelper) {

    /**
     * 监听合并结果
     */
    suspend fun observeMergeResult() {
        // Returns without observing when either the manager instance or its merge helper is null.
        val manager: EverRecCardManager = EverRecCardManager.getInstance() ?: return
        val mergeHelper = manager.getReconnectMergeHelper() ?: return
        
        // 监听合并事件
        mergeHelper.getEvents()?.collectLatest { event ->
            when (event) {
                is EverRecCardReconnectMergeHelper.MergeEvent.MergeStarted -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardMergeCardHelper [合并结果] 开始合并")
                    helper.showProgress(0, 0L)
                }
                is EverRecCardReconnectMergeHelper.MergeEvent.Complete -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardMergeCardHelper [合并结果] 合并完成 success=${event.isSuccess}")
                    helper.dismissCard()
                }
                is EverRecCardReconnectMergeHelper.MergeEvent.Error -> {
                    GalleryUtils.logEverRecCardError("EverRecCardMergeCardHelper [合并结果] 合并错误: ${event.message}", null)
                    helper.dismissCard()
                }
            }
        }
    }
}
