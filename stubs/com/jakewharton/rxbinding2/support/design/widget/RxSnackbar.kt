// Stand-in for rxbinding2's design module (com.jakewharton.rxbinding2.support.design.widget.dismisses), which is built
// on the old support library: the dismiss events of a material Snackbar.
package com.jakewharton.rxbinding2.support.design.widget

import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable

/** Emits the dismiss event code (Snackbar.Callback.DISMISS_EVENT_*) each time the snackbar is dismissed. */
fun Snackbar.dismisses(): Observable<Int> = Observable.create { emitter ->
    val callback = object : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            if (!emitter.isDisposed) emitter.onNext(event)
        }
    }
    addCallback(callback)
    emitter.setCancellable { removeCallback(callback) }
}
