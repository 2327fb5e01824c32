package com.evernote.ui

import android.content.Intent
import android.os.Parcel
import android.widget.TextView
import com.evernote.ui.new_tier.PaymentInfoModel
import com.evernote.ui.new_tier.TierData
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SuperVipPaymentActivityTest {

    @Test
    fun aPlanBoughtThroughITunesOnIosCannotBeUpgradedHere() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(TierData().apply { currentPaymentType = "ITUNES_IOS" }, 0)
        parcel.writeParcelable(null, 0)
        parcel.setDataPosition(0)
        val payInfo = PaymentInfoModel.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        val intent = Intent(RuntimeEnvironment.getApplication(), SuperVipPaymentActivity::class.java)
            .putExtra("extra_pay_info", payInfo)
        val activity = Robolectric.buildActivity(SuperVipPaymentActivity::class.java, intent).create().start().get()

        val purchase = activity.findViewById<TextView>(R.id.tv_purchase_super_vip)
        assertFalse(purchase.isEnabled)
        val expected = activity.getString(R.string.itunes_tip, activity.getString(R.string.itunes_ios))
        assertEquals(expected, purchase.text.toString())
    }
}
