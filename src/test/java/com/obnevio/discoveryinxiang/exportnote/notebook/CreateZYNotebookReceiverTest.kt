package com.obnevio.discoveryinxiang.exportnote.notebook

import com.evernote.client.SyncEvent2
import com.evernote.signIn
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CreateZYNotebookReceiverTest {

    @Test
    fun theUploadedReaderNotebookIsReportedAndItsLocalGuidCleared() {
        // the account's web API answers the special-notebook update with code 200
        val queries = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/third/profile/updateSpecialNotebook") { exchange ->
                queries.add(exchange.requestURI.rawQuery.orEmpty() + exchange.requestBody.readBytes().decodeToString())
                val body = "{\"code\":200}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong()); exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val account = signIn()
        account.accountInfo.setServiceUrl("http://127.0.0.1:${server.address.port}", true)
        account.accountInfo.setZyNotebookGuid("nb-local")

        // sync broadcasts the upload of the reader-export notebook, which got its service guid
        CreateZYNotebookReceiver().onReceive(RuntimeEnvironment.getApplication(),
            SyncEvent2.NotebookUploaded(account, "nb-service", "nb-local").createIntent())
        val deadline = System.currentTimeMillis() + 15000
        while (!account.accountInfo.zyNotebookGuid.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        server.stop(0)

        assertEquals("", account.accountInfo.zyNotebookGuid)
        assertTrue(queries.single().contains("notebookGuid=nb-service"))
    }
}
