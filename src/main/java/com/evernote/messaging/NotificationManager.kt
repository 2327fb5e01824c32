package com.evernote.messaging

import android.content.Context
import com.evernote.util.HandlerUtil
import com.evernote.util.NotificationUtil

/**
 * The app's notifications as a whole, shown only while some account is signed in:
 * AccountManager2 calls [hide] when its account list becomes empty and [show] otherwise.
 */
class NotificationManager(
    private val context: Context,
    private val system: android.app.NotificationManager
) {

    /** No account is left: nothing of any account stays in the status bar. */
    fun hide() {
        system.cancelAll()
    }

    /**
     * Accounts exist: the quick-note notification comes back for the active account when its
     * preference is on. Queued on the main thread, as the account manager may still be starting.
     */
    fun show() {
        HandlerUtil.post(Runnable { NotificationUtil.enableNewNoteNotificationIfRequired(context) })
    }
}
