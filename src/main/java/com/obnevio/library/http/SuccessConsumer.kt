/*
 * Reports SUCCESS to the DeleteCallback's callback whatever Int is emitted, and does nothing if
 * that callback is null.
 */
package com.obnevio.library.http

import com.obnevio.library.types.UploadResult
import io.reactivex.functions.Consumer

internal class SuccessConsumer(
        private val parent: MaterialSyncer.DeleteCallback
) : Consumer<Int> {

    override fun accept(integer: Int) {
        parent.callback?.onResponse(UploadResult.SUCCESS)
    }
}
