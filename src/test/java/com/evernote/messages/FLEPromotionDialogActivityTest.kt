package com.evernote.messages

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FLEPromotionDialogActivityTest {

    @Test
    fun afterAWorkChatReplyTheTourIsOfferedWithThePostReplyText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FLEPromotionDialogActivity::class.java)
            .putExtra(FLEPromotionDialogActivity.postChatReplyExtra, true)
        val activity = Robolectric.buildActivity(FLEPromotionDialogActivity::class.java, intent).create().start().get()

        assertEquals(activity.getString(R.string.fle_promotion_description_post_chat_reply),
            activity.findViewById<TextView>(R.id.message).text.toString())
    }
}
