/*
 * Feeds marker connection states into a ScanStateCollector; suspends until the flow ends or the
 * calling coroutine is cancelled.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

suspend fun CyriLinSwitchFragment.initListener() {
    // 监听魔法笔状态
    MarkerStatusControllerComponent.markerStateFlow.collect(ScanStateCollector(this))
}
