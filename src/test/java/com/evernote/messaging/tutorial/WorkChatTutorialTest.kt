package com.evernote.messaging.tutorial

import androidx.viewpager.widget.ViewPager
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkChatTutorialTest {

    @Test
    fun swipingOntoTheEmptyLastPageCompletesTheTutorial() {
        val activity = Robolectric.buildActivity(WorkChatTutorial::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)

        pager.setCurrentItem(pager.adapter!!.count - 1, false)

        assertTrue(activity.isFinishing)
        assertEquals(MessageCard.CardState.COMPLETE,
            MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING))
    }
}
