package com.obnevio.everreccard.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.utils.AccountPrefs
import command.BtCommand
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class EverRecCardDeviceActivityTest {

    @Test
    fun theLastBoundCardIsShownWhileItIsNotConnected() {
        // the card manager is made when the user accepts the privacy agreement
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a card bound earlier, saved as the bind dialog saves it
        AccountPrefs.putSerializable(Evernote.getAppContext(), "everreccard_last_device",
            ResumeOffsetManager.SavedDevice("EverRecCard", "00:11:22:33:44:55", "card"))

        val activity = Robolectric.buildActivity(EverRecCardDeviceActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.everreccard_mac_address, "00:11:22:33:44:55"),
            activity.findViewById<TextView>(R.id.tv_mac_address).text.toString())
    }

    @Test
    fun aFirmwareVersionStillMissingAfterTheFirstRoundIsAskedForAgain() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val activity = Robolectric.buildActivity(EverRecCardDeviceActivity::class.java).create().start().resume().get()
        val manager = EverRecCardManager.getInstance()!!
        // a connected card whose battery, storage and model are known
        val connecting = GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            manager.finishConnectionVerification(EverRecCardDevice("EverRecCard", "00:11:22:33:44:55", "card"))
        }
        runBlocking {
            manager.handleDeviceDataEvent("{\"cmd\":6,\"state\":0,\"data\":{\"cbc\":80}}")
            manager.handleDeviceDataEvent("{\"cmd\":13,\"state\":0,\"data\":{\"residueSpace\":100,\"totalSpace\":200}}")
        }
        // the card misses the first firmware request and answers the next one
        val answering = AtomicBoolean()
        val card = object {
            @Subscribe
            fun onCommand(command: BtCommand) {
                if (command.code == 45 && answering.get()) runBlocking {
                    manager.handleDeviceDataEvent("{\"cmd\":17,\"state\":0,\"data\":{\"version\":\"1.0.2\"}}")
                }
            }
        }
        EventBus.getDefault().register(card)
        try {
            activity.findViewById<View>(R.id.btn_device_info).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            repeat(300) { if (manager.pendingOps.isNotEmpty()) Thread.sleep(10) }
            answering.set(true)
            // two seconds on, the missing data is asked for again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
            repeat(300) { if (manager.pendingOps.isNotEmpty()) Thread.sleep(10) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        } finally {
            EventBus.getDefault().unregister(card)
            connecting.cancel()
        }

        assertEquals("1.0.2", activity.findViewById<TextView>(R.id.tv_firmware_version).text.toString())
    }
}
