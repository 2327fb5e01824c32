package com.obnevio.wxapi

import com.obnevio.wallet.PaymentManager
import com.obnevio.wallet.request.reply.model.Order
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    @Test
    fun aCancelledWalletPaymentReachesTheWalletListenerAndCloses() {
        val events = mutableListOf<String>()
        PaymentManager.getInstance().setListener(object : PaymentManager.PaymentListener {
            override fun onPaid(order: Order?) { events += "paid" }
            override fun onUnpaid() { events += "unpaid" }
            override fun onCancel() { events += "cancel" }
            override fun onFailed(failedHint: String?) { events += "failed" }
        })
        PayResultDispatcher.getInstance().setWalletMode()
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()

        try {
            activity.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        } finally {
            PayResultDispatcher.getInstance().setEvernoteMode()
            PaymentManager.getInstance().setListener(null)
        }

        assertEquals(listOf("cancel"), events)
        assertTrue(activity.isFinishing)
    }
}
