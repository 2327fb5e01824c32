package com.evernote.messages

import android.view.View
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.obnevio.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedBumpDialogActivityTest {

    @Test
    fun noThanksRecordsTheSpeedBumpAsDismissedAndCloses() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does
        signIn()
        // SpeedBumpDialogProducer.showDialog starts the activity with a bare intent
        val activity = Robolectric.buildActivity(SpeedBumpDialogActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.negative_button).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(MessageCard.CardState.DISMISSED,
            MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.SPEEDBUMP_PREMIUM))
    }
}
