/*
 * Event that posts itself to the default event bus when sendEvent is called.
 */
package com.obnevio.cyrilin.excerpt.event

import androidx.annotation.Keep
import com.obnevio.rxbus.RxBus as EventBus

@Keep
class ExcerptSyncEvent {
    /**
     * 发送事件
     */
    fun sendEvent() {
        EventBus.getDefault().post(this)
    }
}
