/*
 * Cancellable that unregisters a single broadcast receiver from its context when the owning
 * emitter is disposed.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context

class ReceiverUnregisterer(val context: Context,
                           val broadcastReceiver: EmitterBroadcastReceiver) : io.reactivex.functions.Cancellable {
    override fun cancel() {
        context.unregisterReceiver(broadcastReceiver)
    }

}
