package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

/**
 * 绑定笔连接结果
 */
internal suspend fun CyriLinHomeFragment.collectMarkerConnect(): Nothing = MarkerStatusControllerComponent.connectResultsFlow.collect(MarkerConnectEmitter(this))
