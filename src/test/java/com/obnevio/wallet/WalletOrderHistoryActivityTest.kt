package com.obnevio.wallet

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.evernote.signIn
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.wallet.request.orders.ListOrdersReply
import com.obnevio.wallet.request.param.ListOrdersRequest
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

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

    @Test
    fun afterTheHandedOverFirstPageTheListAsksForPageTwo() {
        // the account's web API records each list request and has no further orders
        val requests = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/third/wallet/orders/v1/list") { exchange ->
                requests.add(exchange.requestBody.readBytes().decodeToString())
                val body = "{\"orders\":[]}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong()); exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        signIn().accountInfo.setServiceUrl("http://127.0.0.1:${server.address.port}", true)
        val firstPage = Gson().fromJson("""{"orders":[{"orderId":1,"title":"a"},{"orderId":2,"title":"b"}]}""", ListOrdersReply::class.java)
        val bundle = Bundle().apply { putParcelable("FIRST_PAGE_ORDER_DATA", firstPage) }
        val intent = Intent(RuntimeEnvironment.getApplication(), WalletOrderHistoryActivity::class.java).putExtra("BUNDLE_KEY", bundle)
        Robolectric.buildActivity(WalletOrderHistoryActivity::class.java, intent).create()
        val deadline = System.currentTimeMillis() + 15000
        while (requests.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        server.stop(0)

        // page 1 is already shown; asking for it again would list its orders twice
        assertEquals(2, Gson().fromJson(requests.single(), ListOrdersRequest::class.java).commonParams.pageNumber)
    }
}
