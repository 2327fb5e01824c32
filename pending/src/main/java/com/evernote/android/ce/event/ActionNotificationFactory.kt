package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import fs.a0_2

/**
 * The pipeline always passes a positive duration in milliseconds.
 */
interface ActionNotificationFactory {
    fun showNotification(
        request: ActionNotificationRequest,
        duration: Long
    ): a0_2<ActionSubmitResult>
}
