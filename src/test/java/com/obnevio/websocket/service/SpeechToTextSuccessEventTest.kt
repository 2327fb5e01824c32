package com.obnevio.websocket.service

import android.os.Looper
import com.google.gson.Gson
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.everscan.ui.translate.TranslateState
import com.obnevio.everscan.ui.translate.TranslateViewModel
import com.obnevio.library.bean.Material
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeechToTextSuccessEventTest {
    @Test
    fun aSpeechToTextPushCompletesTheProgressOfTheOpenTranscription() {
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        // the transcription page as its onCreate/onViewCreated leave it: its material, its state model, registered
        val page = TranslateFragment()
        page.material = Material().apply { materialId = "m-42" }
        page.stateModel = TranslateViewModel()
        RxBus.getDefault().register(page)
        // the server's speech-to-text push, parsed as the socket listener's onMessage does, then dispatched
        val reply = Gson().fromJson("""{"type":"7","id":"msg-7","data":{"guid":"m-42"}}""", WebSocketReceiveBean::class.java)
        WebSocketService.dispatchReceivedMessage(service, reply)
        RxBus.getDefault().unregister(page)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TranslateState.PROGRESS_UPDATE to 100, page.stateModel.stateLive.value)
    }
}
