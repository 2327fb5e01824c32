package com.obnevio.discoveryinxiang

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.evernote.share.model.ShareInfo
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareUserHomePageActivityTest {

    @Test
    fun theCardShowsTheSharedUsersNameAndFollowersAndCloseEndsIt() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val user = CommonUserInfo().apply { nickname = "Ann"; userId = 424242 }
        ShareUserHomePageActivity.start(host, ShareInfo("Ann's page", "", "https://example.com/u/1"),
            EverHubShareUserInfo(user, 12, 3, 5, 7))
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ShareUserHomePageActivity::class.java, intent).setup().get()

        assertEquals("Ann", activity.findViewById<TextView>(R.id.nick_name).text.toString())
        assertEquals("12", activity.findViewById<TextView>(R.id.tv_fans_num).text.toString())

        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }
}
