/*
 * Contract for showing an action notification for a given duration and emitting the user's result
 * once.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import io.reactivex.Single

interface ActionNotificationFactory {
    fun showNotification(
        request: ActionNotificationRequest,
        duration: Long
    ): Single<ActionSubmitResult>
}
