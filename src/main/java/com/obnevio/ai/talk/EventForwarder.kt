/*
 * Passes each session Event unchanged to the activity's handleEvent.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.session.Event

/**
 * 统一事件回调：转发事件处理
 */
internal class EventForwarder(private val activity: TalkAIActivity) : (Event) -> Unit {
    override fun invoke(event: Event) {
        activity.handleEvent(event)
    }
}
