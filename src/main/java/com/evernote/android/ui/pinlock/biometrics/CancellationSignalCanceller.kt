/*
 * Adapts a platform CancellationSignal to RxJava's Cancellable, so disposing the subscription
 * cancels pending authentication; a signal that is already cancelled is left alone.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.os.CancellationSignal
import io.reactivex.functions.Cancellable

class CancellationSignalCanceller(val cancellationSignal: CancellationSignal) : Cancellable {
    override fun cancel() {
        cancellationSignal.run {
            if (this.isCanceled == false) this.cancel()
        }
    }
}
