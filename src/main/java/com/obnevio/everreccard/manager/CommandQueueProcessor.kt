/*
 * Drains the manager's command channel one command at a time. Each command runs with the shared
 * command callback, followed by a 100 ms pause, and is then removed from pendingOps whether it
 * succeeded or threw.
 */
package com.obnevio.everreccard.manager

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.consume

/**
 * 命令队列处理器 - 逐个执行Channel中的命令
 */
internal suspend fun EverRecCardManager.processCommandQueue() {
    try {
        // consume cancels the channel when this block exits, whether it ends normally or by an
        // exception.
        commandChannel().consume {
            for (cmd in this) {
                try {
                    GalleryUtils.logEverRecCardInfo("Manager 执行命令 [cmd=${cmd.cmd}] ${cmd.description}")
                    cmd.execute(commandCallback())
                    // 命令间稍作延迟
                    delay(100)
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        GalleryUtils.logEverRecCardError("Manager 执行命令失败 [cmd=${cmd.cmd}] ${cmd.description}", e)
                    }
                } finally {
                    pendingOps.remove(cmd)
                }
            }
        }
    } catch (e: Exception) {
        if (e !is CancellationException) {
            GalleryUtils.logEverRecCardError("Manager 命令队列处理器异常", e)
        }
    }
}
