package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent

/**
 * 绑定笔连接结果
 */
internal suspend fun CyriLinHomeFragment.collectMarkerConnect() = MarkerStatusControllerComponent.connectResultsFlow.collect(MarkerConnectEmitter(this))
