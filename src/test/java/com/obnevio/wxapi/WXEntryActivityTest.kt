package com.obnevio.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    @Test
    fun anAcceptedLoginBroadcastsTheWechatCodeAndCloses() {
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        val resp = SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            code = "wx-code-42"
        }

        activity.onResp(resp)

        val sent = shadowOf(activity.application).broadcastIntents
            .last { it.action == "com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE" }
        assertEquals("wx-code-42", sent.getStringExtra("WECHAT_CODE"))
        assertTrue(activity.isFinishing)
    }
}
