package com.evernote.messages

import android.content.Intent
import android.net.ConnectivityManager
import com.evernote.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflineNotebooksUpsellNotificationProducerTest {

    @Test
    fun theNextConnectivityChangeShowsTheOfflineUpsellOnceAndStopsListening() {
        val manager = MessageManager.getInstance()
        manager.dismissAllNotifications()
        // as a basic account's offline-notebook tap asks for the reminder
        OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true)

        OfflineNotebooksUpsellNotificationProducer().onReceive(RuntimeEnvironment.getApplication(),
            Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        assertEquals(MessageCard.CardState.SHOWN,
            manager.getMessageState(MessageCard.NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER))
        assertFalse(AppPrefs.offlineNotebooksUpsellNotificationsReminderSet.getValue())
    }
}
