/*
 * Rx Cancellable that cancels the wrapped CancellationSignal on dispose, skipping the call once it
 * is already canceled.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.core.os.CancellationSignal

class CancellationSignalCanceller2(val cancellationSignal: CancellationSignal) : io.reactivex.functions.Cancellable {

    override fun cancel() {
        if (!cancellationSignal.isCanceled) {
            cancellationSignal.cancel()
        }
    }
}
