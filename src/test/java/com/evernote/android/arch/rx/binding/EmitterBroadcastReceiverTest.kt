package com.evernote.android.arch.rx.binding

import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EmitterBroadcastReceiverTest {

    @Test
    fun broadcastsReachTheObserverUntilItIsDisposed() {
        val context = RuntimeEnvironment.getApplication()
        // as BroadcastAndQueryTask's broadcast query joins them
        val received = Observable.create<Intent> { emitter ->
            val receiver = EmitterBroadcastReceiver(emitter)
            emitter.setCancellable(ReceiverUnregisterer(context, receiver))
            context.registerReceiver(receiver, IntentFilter("sync.done"))
        }.test()

        context.sendBroadcast(Intent("sync.done").putExtra("n", 1))
        ShadowLooper.idleMainLooper()
        received.dispose()
        context.sendBroadcast(Intent("sync.done").putExtra("n", 2))
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(1), received.values().map { it.getIntExtra("n", 0) })
        assertEquals(0, shadowOf(context).registeredReceivers.count { it.broadcastReceiver is EmitterBroadcastReceiver })
    }
}
