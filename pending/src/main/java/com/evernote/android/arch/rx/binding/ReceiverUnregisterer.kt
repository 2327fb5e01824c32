package com.evernote.android.arch.rx.binding

import android.content.Context

class ReceiverUnregisterer(val context: Context,
                           val broadcastReceiver: BroadcastReceiverHandler) : js.e_2 {
    override fun cancel() {
        context.unregisterReceiver(broadcastReceiver)
    }

}
