/*
 * An Action that does nothing when the callbackInner holder is empty. Otherwise it records
 * updateCount for the note guid through the manager and then cancels the callback.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import kotlin.jvm.internal.Ref

class VelviTraCallbackRunnable(private val callbackInner: Ref.ObjectRef<RetryHandler?>, private val owner: VelviTraManager, private val guid: String?, private val updateCount: Int, private val callback: RetryHandler?) : io.reactivex.functions.Action {

    public override fun run() {
        if (callbackInner.element == null) {
            return
        }
        owner.updateNotesMetaUpdateCount(guid!!, updateCount)
        callback?.cancel()
    }
}
