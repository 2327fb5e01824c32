package com.evernote.messages

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvernoteEmployeeDialogActivityTest {

    @Test
    fun updateLaterRecordsTheEmployeeDialogAsDismissed() {
        val activity = Robolectric.buildActivity(EvernoteEmployeeDialogActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.negative_button).performClick()

        assertEquals(MessageCard.CardState.DISMISSED,
            MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.EVERNOTE_EMPLOYEE))
        assertTrue(activity.isFinishing)
    }
}
