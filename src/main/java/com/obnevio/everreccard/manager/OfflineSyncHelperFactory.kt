/*
 * Builds a new offline sync helper on each call, giving it the manager and the manager's data
 * channel.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.helper.EverRecCardOfflineSyncHelper

/**
 * 离线同步助手工厂 - 使用工厂模式
 */
internal class OfflineSyncHelperFactory(
    private val manager: EverRecCardManager
) : () -> EverRecCardOfflineSyncHelper {
    override fun invoke(): EverRecCardOfflineSyncHelper {
        return EverRecCardOfflineSyncHelper(manager, manager.dataChannel())
    }
}
