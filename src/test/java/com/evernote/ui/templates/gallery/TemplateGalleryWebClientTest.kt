package com.evernote.ui.templates.gallery

import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TemplateGalleryWebClientTest {

    @Test
    fun aThumbnailIsFetchedWithTheAccountsTokenOnlyFromTheService() {
        // one server answers for the service (127.0.0.1) and for another host (localhost); it records each token
        val tokens = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                tokens.add(exchange.requestHeaders.getFirst("auth"))
                exchange.sendResponseHeaders(200, 1); exchange.responseBody.use { it.write(7) }
            }
            start()
        }
        val port = server.address.port
        // the user signed in on that service
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        account.info().apply { setServiceUrl("http://127.0.0.1:$port", true); setUsername("ana", true); setAuthToken("token", true) }
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        RetrofitManager.instance.reset()
        val client = TemplateGalleryWebClient()

        val own = client.downloadTemplateImage("http://127.0.0.1:$port/t1.png?sourceType=templateThumbnail")
        val other = client.downloadTemplateImage("http://localhost:$port/t2.png?sourceType=templateThumbnail")
        server.stop(0)

        assertEquals(7, own!!.single().toInt())
        assertNull(other)
        assertEquals(listOf("token"), tokens)
    }
}
