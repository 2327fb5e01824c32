package com.obnevio.everheadset.service

import app.playback.PlayState
import com.obnevio.everheadset.bean.PlayStateInfo
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTSServiceTest {

    @Test
    fun theSpeedButtonStepsToTheNextSpeedAndTellsThePlayer() {
        val states = ArrayList<PlayStateInfo>()
        val subscriber = object {
            @RxBusSubscribe
            fun onState(info: PlayStateInfo) { states.add(info) }
        }
        RxBus.getDefault().register(subscriber)
        // TtsManager starts the service and binds it
        val service = Robolectric.buildService(TTSService::class.java).create().startCommand(0, 1).get()

        // the float window's speed button calls TtsManager.pause(), which cycles the service's speed
        service.cycleSpeed()
        RxBus.getDefault().unregister(subscriber)

        assertEquals("1.25", service.getSpeedText())
        assertEquals(PlayState.CHANGE_SPEED, states.single().state)
        assertEquals("1.25", states.single().msg)
    }
}
