package com.obnevio.wallet

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.obnevio.R
import com.obnevio.wallet.request.reply.model.ConvertStatus
import com.obnevio.wallet.request.reply.model.Trade
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranscriptionDetailActivityTest {

    @Test
    fun aFailedTradeShowsDashesAndNoResultRows() {
        val parcel = Parcel.obtain().apply {
            writeString("T-1001"); writeInt(ConvertStatus.CONVERT_FAILED.converStatus)
            writeLong(0L); writeLong(90L); writeString("-")
            setDataPosition(0)
        }
        val trade = Trade.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
        val intent = Intent(RuntimeEnvironment.getApplication(), TranscriptionDetailActivity::class.java)
            .putExtra("BUNDLE_KEY", Bundle().apply { putParcelable("TRADE_DATA", trade) })

        val activity = Robolectric.buildActivity(TranscriptionDetailActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.transcribing_failed), activity.findViewById<TextView>(R.id.trans_status_desc).text.toString())
        assertEquals("T-1001", activity.findViewById<TextView>(R.id.transcriptions_number_desc).text.toString())
        assertEquals("\u2014\u2014\u2014\u2014", activity.findViewById<TextView>(R.id.transcribe_quota_used_desc).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.transcriptions_result).visibility)
    }
}
