package com.evernote.ui.cooperation.paywall

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CooperationSpacePaywallActivityTest {

    @Test
    fun theSharedSpaceLimitShowsTheSharedSpacePaywall() {
        // as startPayWall builds it when sharing one more space exceeds the limit
        val intent = Intent(RuntimeEnvironment.getApplication(), CooperationSpacePaywallActivity::class.java)
            .putExtra("pay_wall_type", PayWallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT)
        val activity = Robolectric.buildActivity(CooperationSpacePaywallActivity::class.java, intent).create().start().get()

        assertEquals(activity.getString(R.string.co_space_pay_wall_space_shared_count_title),
            activity.findViewById<TextView>(R.id.pay_wall_title).text.toString())
        assertEquals(activity.getString(R.string.co_space_pay_wall_space_shared_count_upgrade_txt),
            activity.findViewById<TextView>(R.id.upgrade_btn_title).text.toString())
    }

    @Test
    fun aPaywallStartedWithoutAPaywallTypeFinishes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CooperationSpacePaywallActivity::class.java)
        val activity = Robolectric.buildActivity(CooperationSpacePaywallActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
