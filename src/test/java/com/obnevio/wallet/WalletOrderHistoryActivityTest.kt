package com.obnevio.wallet

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.evernote.signIn
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.wallet.request.orders.ListOrdersReply
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalletOrderHistoryActivityTest {

    @Test
    fun theFirstPageHandedOverByTheWalletIsListed() {
        signIn()
        // WalletActivity parses the first page with Gson and start() nests it in a bundle
        val firstPage = Gson().fromJson("""{"orders":[{"orderId":1,"title":"a"},{"orderId":2,"title":"b"}]}""", ListOrdersReply::class.java)
        val bundle = Bundle().apply { putParcelable("FIRST_PAGE_ORDER_DATA", firstPage) }
        val intent = Intent(RuntimeEnvironment.getApplication(), WalletOrderHistoryActivity::class.java).putExtra("BUNDLE_KEY", bundle)
        val activity = Robolectric.buildActivity(WalletOrderHistoryActivity::class.java, intent).create().get()

        assertEquals(2, activity.findViewById<RecyclerView>(R.id.order_history_rv).adapter!!.itemCount)
    }
}
