package com.evernote.messages

import android.content.Intent
import android.net.Uri
import com.evernote.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageReceiverTest {

    // as NotificationUtil.attachIntents builds a notification's delete intent
    private fun dismissal(id: Int) = Intent("com.obnevio.action.NOTIFICATION_ACTION", Uri.parse("notification:$id"))
        .setClass(RuntimeEnvironment.getApplication(), MessageReceiver::class.java)

    @Test
    fun dismissingANotificationMarksOnlyItDismissedAndAnUnknownOneDismissesAll() {
        // the tap also offers a pending dialog: not under test here
        AppPrefs.TestPrefs.disableDialogs.setValue(true)
        val manager = MessageManager.getInstance()
        val reengagement = MessageCard.NotificationType.DAY_7_REENGAGEMENT
        val expiring = MessageCard.NotificationType.PLUS_EXPIRING
        manager.setMessageState(reengagement, MessageCard.CardState.SHOWN, false)
        manager.setMessageState(expiring, MessageCard.CardState.SHOWN, false)

        MessageReceiver().onReceive(RuntimeEnvironment.getApplication(), dismissal(reengagement.notificationId))
        assertEquals(MessageCard.CardState.DISMISSED, manager.getMessageState(reengagement))
        assertEquals(MessageCard.CardState.SHOWN, manager.getMessageState(expiring))

        MessageReceiver().onReceive(RuntimeEnvironment.getApplication(), dismissal(0))
        assertEquals(MessageCard.CardState.DISMISSED, manager.getMessageState(expiring))
        AppPrefs.TestPrefs.disableDialogs.setValue(false)
    }
}
