package com.evernote.ui

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GiftRightDialogActivityTest {

    @Test
    fun anEnabledTaskGiftOffersToDownloadTheTaskApp() {
        val gift = GiftRightDialogActivity.GiftType.GIFT_TYPE_TASK
        val intent = GiftRightDialogActivity.buildIntent(RuntimeEnvironment.getApplication(), gift,
            GiftRightDialogActivity.GiftButtonType.SHOW_JUMP)
        val activity = Robolectric.buildActivity(GiftRightDialogActivity::class.java, intent).setup().get()

        val jump = activity.findViewById<TextView>(R.id.tv_jump)
        assertEquals(View.VISIBLE, jump.visibility)
        assertEquals(activity.getString(R.string.click_download, activity.getString(gift.giftNameRes)), jump.text.toString())
    }
}
