/*
 * Error handler that ignores the throwable's content and only dismisses the shared progress
 * dialog.
 */
package com.obnevio.ralverix.feedback

import com.obnevio.ralverix.util.ProgressDialogHelper
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ProgressDialogHelper.dismissProgressDialog()
    }
}
