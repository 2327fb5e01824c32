/*
 * Each invocation constructs a new reconnect merge helper from the manager plus its data and audio
 * channels, in that argument order.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.helper.EverRecCardReconnectMergeHelper

/**
 * 重连合并助手工厂 - 使用工厂模式
 */
internal class ReconnectMergeHelperFactory(
    private val manager: EverRecCardManager
) : () -> EverRecCardReconnectMergeHelper {
    override fun invoke(): EverRecCardReconnectMergeHelper {
        return EverRecCardReconnectMergeHelper(
            manager,
            manager.dataChannel(),
            manager.audioChannel()
        )
    }
}
