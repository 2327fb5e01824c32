package com.evernote.billing

import android.content.Intent
import android.widget.TextView
import app.image.ServiceLevel
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RenewExpiringActivityTest {

    @Test
    fun aPlusSubscriptionIsOfferedAPlusRenewal() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RenewExpiringActivity::class.java)
            .putExtra(RenewExpiringActivity.EXTRA_SERVICE_LEVEL, ServiceLevel.PLUS.value)
        val activity = Robolectric.buildActivity(RenewExpiringActivity::class.java, intent).setup().get()

        assertEquals(activity.getString(R.string.renew_expiring_renew_plus),
            activity.findViewById<TextView>(R.id.renew).text.toString())
        assertEquals(activity.getString(R.string.plus_expire_in_7_days_content),
            activity.findViewById<TextView>(R.id.content).text.toString())
    }
}
