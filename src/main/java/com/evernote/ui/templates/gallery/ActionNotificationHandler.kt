/*
 * Forwards an ActionNotificationResponse to the front end by converting it with the fragment's
 * eventParser and sending it over the fragment's bridge as an ActionNotificationEvent command.
 */
package com.evernote.ui.templates.gallery

import ce.bridge.EventCommandKind
import com.evernote.android.ce.event.ActionNotificationResponse

internal class ActionNotificationHandler(private val thisRef: TemplateGalleryFragment)
    : (ActionNotificationResponse) -> Unit {
    override fun invoke(response: ActionNotificationResponse) {
        // 通知前端动作类型
        thisRef.bridge.sendCommand(
                EventCommandKind.ActionNotificationEvent,
                thisRef.eventParser.toMessage(response)
        ).subscribe()
    }
}
