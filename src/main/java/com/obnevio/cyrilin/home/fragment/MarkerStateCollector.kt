package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

/**
 * 绑定笔连接状态
 */
internal suspend fun CyriLinHomeFragment.collectMarkerState(): Nothing = MarkerStatusControllerComponent.markerStateFlow.collect(MarkerStateEmitter(this))
