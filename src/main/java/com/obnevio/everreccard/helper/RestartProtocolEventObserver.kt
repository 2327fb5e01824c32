/*
 * Mirrors the owner's lifecycle into helper.activityVisible. It becomes true on ON_START or
 * ON_RESUME and false on ON_STOP or ON_DESTROY, while ON_PAUSE leaves it unchanged. On destroy the
 * observer removes itself from the lifecycle of the helper's lifecycleOwner.
 */
package com.obnevio.everreccard.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 生命周期观察者，用于更新页面可见状态
 */
class RestartProtocolEventObserver internal constructor(
    private val helper: EverRecCardHomeCardHelper
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_START -> {
                helper.activityVisible = true
            }
            Lifecycle.Event.ON_STOP -> {
                helper.activityVisible = false
            }
            Lifecycle.Event.ON_DESTROY -> {
                helper.activityVisible = false
                helper.lifecycleOwner.lifecycle.removeObserver(this)
            }
            else -> {}
        }
    }
}
