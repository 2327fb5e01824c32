/*
 * Each call of the returned callback launches startTask in the manager's scope and returns without
 * waiting.
 */
package com.obnevio.everreccard.manager

import kotlinx.coroutines.launch

/** 在管理器的协程作用域中重新启动任务 */
internal val EverRecCardManager.restartTaskCallback: () -> Unit
    get() = {
        scope.launch {
            startTask()
        }
    }
