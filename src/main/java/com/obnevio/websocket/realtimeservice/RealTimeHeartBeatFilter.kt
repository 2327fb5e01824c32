/*
 * Lets every heartbeat tick through by returning true for each Long.
 */
package com.obnevio.websocket.realtimeservice

import kotlin.jvm.internal.Lambda

/**
 * @Description:        心跳包过滤器
 */
internal object RealTimeHeartBeatFilter : Lambda<Boolean>(1), (Long) -> Boolean {
    override fun invoke(p1: Long): Boolean {
        return true
    }
}
