package com.obnevio.wallet

import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.sun.net.httpserver.HttpServer
import interceptor.AppEventBusHolder
import logging3.Timber
import logging3.Tree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TranscriptionsPaymentActivityTest {

    @Test
    fun theHistoryLinkOpensTheFullTranscriptionHistory() {
        val activity = Robolectric.buildActivity(TranscriptionsPaymentActivity::class.java).create().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.transcription_history).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TranscriptionHistoryActivity::class.java.name, started.component!!.className)
        assertFalse(started.getBooleanExtra("extra_only_show_invalid", true))
    }

    @Test
    fun anEmptyPacketListIsTakenWithoutAnException() {
        // the account's web API answers the packet list with no packets, and its other calls (the balance) with nothing
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path.endsWith("/durationPacketList")) """{"data":[]}""".toByteArray() else ByteArray(0)
                exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong()); exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        signIn().accountInfo.setServiceUrl("http://127.0.0.1:${server.address.port}", true)
        val reported = CopyOnWriteArrayList<Throwable>()
        Timber.plant(object : Tree() {
            override fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?) { t?.let { reported.add(it) } }
        })

        Robolectric.buildActivity(TranscriptionsPaymentActivity::class.java).create()
        val deadline = System.currentTimeMillis() + 15000
        while (AppEventBusHolder.getInstance().hasRequest(null) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        ShadowLooper.idleMainLooper()
        server.stop(0)

        assertEquals(listOf<Throwable>(), reported)
    }
}
