/*
 * Passes every received Intent to the emitter as a next item; it never completes or errors the
 * stream itself.
 */
package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.reactivex.ObservableEmitter

class EmitterBroadcastReceiver(private val emitter: ObservableEmitter<Intent>) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        emitter.onNext(intent)
    }
}
