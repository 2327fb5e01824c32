/*
 * Each invocation launches a new startTask coroutine in the manager's scope and returns
 * immediately.
 */
package com.obnevio.everreccard.manager

import kotlinx.coroutines.launch

/** 在管理器的协程作用域中启动任务 */
internal val EverRecCardManager.startTaskCallback: () -> Unit
    get() = {
        scope.launch {
            startTask()
        }
    }
