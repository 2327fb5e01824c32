package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubFollowActivityTest {

    @Test
    fun anotherUsersFollowsPageOfflineIsTitledAndShowsTheErrorLayout() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        EverHubFollowActivity.startPage(host, EverHubFollowActivity.PAGE_TYPE_OTHER_FOLLOWS, "7", "enc-7")
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(EverHubFollowActivity::class.java, intent).setup().get()

        assertEquals(activity.getString(R.string.others_follow), activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_layout).visibility)
    }
}
