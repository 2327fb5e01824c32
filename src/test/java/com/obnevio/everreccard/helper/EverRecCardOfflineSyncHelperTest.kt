package com.obnevio.everreccard.helper

import com.evernote.Evernote
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.protocol.AudioFileInfo
import command.BtCommand
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EverRecCardOfflineSyncHelperTest {

    @Test
    fun cancellingARunningSyncTellsTheCardToStopSendingTheFile() {
        // the card manager is made when the user accepts the privacy agreement
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val helper = EverRecCardManager.getInstance()!!.getOfflineSyncHelper()
        val stopped = LinkedBlockingQueue<String>()
        val card = object {
            @Subscribe
            fun onCommand(command: BtCommand) {
                if (command.code == 21) stopped.add(String(command.payload))
            }
        }
        EventBus.getDefault().register(card)
        try {
            runBlocking { helper.onFileListReceived(listOf(AudioFileInfo(4096L, 0L, "rec.opus"))) }

            helper.stopSync()

            assertEquals("rec.opus", stopped.poll(5, TimeUnit.SECONDS))
        } finally {
            EventBus.getDefault().unregister(card)
        }
    }
}
