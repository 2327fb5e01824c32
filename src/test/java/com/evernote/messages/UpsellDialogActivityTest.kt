package com.evernote.messages

import android.content.Intent
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpsellDialogActivityTest {

    @Test
    fun aBasicUserWithTenNotesIsOfferedPlusForTheQuota() {
        val account = signIn()
        account.info().setCounts(10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1)
        // QuotaUpsellDialogProducer.showDialog opens the screen with this extra
        val intent = Intent(RuntimeEnvironment.getApplication(), UpsellDialogActivity::class.java)
            .putExtra("EXTRA_DIALOG", MessageCard.CardShowContext.QUOTA_UPSELL.name)
        val activity = Robolectric.buildActivity(UpsellDialogActivity::class.java, intent).create().get()

        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.quota_upsell_dialog_title), activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(activity.getString(R.string.quota_upsell_plus_dialog_text), activity.findViewById<TextView>(R.id.message).text.toString())
    }
}
