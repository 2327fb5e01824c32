package com.evernote.messages

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionReminderDialogActivityTest {

    @Test
    fun withoutAStoredPlanTheReminderCloses() {
        val activity = Robolectric.buildActivity(SubscriptionReminderDialogActivity::class.java).setup().get()

        assertEquals("", activity.selectedPlan)
        assertTrue(activity.isFinishing)
    }
}
