package com.obnevio.clipper

import android.view.View
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppClipperBottomSheetTest {

    @Test
    fun theWechatAssistantGuideWithoutWechatSaysItIsMissing() {
        val activity = Robolectric.buildActivity(EverHubHomeActivity::class.java).create().start().get()
        // the plus menu's clip entry shows the sheet as MainTabView does
        val sheet = AppClipperBottomSheet().also { it.show(activity.supportFragmentManager, "AppClipperBottomSheet") }
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(activity).clearNextStartedActivities()

        sheet.requireView().findViewById<View>(R.id.guide_wechat_assistant).performClick()

        // the mini program needs WeChat: a toast, and no web guide page
        assertEquals(activity.getString(R.string.wechat_not_installed_account_preference), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
