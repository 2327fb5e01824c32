/*
 * Wraps the androidx repeatOnLifecycle, which is imported under another name so that this
 * extension can use the same name.
 */
package com.obnevio.cyrilin.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import androidx.lifecycle.repeatOnLifecycle as repeatOnLifecycleBlock

/**
 * 与 [androidx.lifecycle.repeatOnLifecycle] 类似,在 [state] 及以上的生命周期里通过
 * [repeatOnLifecycleBlock] 触发挂起任务;生命周期已销毁时直接返回
 * @param state 触发的最低生命周期节点
 * @param block 需要触发的挂起任务
 */
suspend fun LifecycleOwner.repeatOnLifecycle(
    state: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
) {
    // Throws IllegalArgumentException for INITIALIZED before the lifecycle is read.
    require(state !== Lifecycle.State.INITIALIZED) {
        "repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state."
    }
    val lifecycle = lifecycle
    if (lifecycle.currentState === Lifecycle.State.DESTROYED) return
    // Suspends until the inner call returns, which happens when the lifecycle is destroyed or the
    // caller is cancelled.
    coroutineScope {
        lifecycle.repeatOnLifecycleBlock(state) { block() }
    }
}
