package com.evernote.messages.card

import android.view.View
import com.evernote.messages.MessageCard.CardType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HvaCarouselPageFragmentTest {

    @Test
    fun tappingTheCardsActionButtonAcceptsTheCard() {
        val page = HvaCarouselPageFragment()
        val events = page.uiEvents().test()

        // as the action text's click listener on a carousel page calls it
        page.onActionClicked(CardType.HVA_CAROUSEL_CAMERA_CARD, View(RuntimeEnvironment.getApplication()))

        events.assertValue(HvaCarouselEvent.AcceptEvent(CardType.HVA_CAROUSEL_CAMERA_CARD, 0))
    }
}
