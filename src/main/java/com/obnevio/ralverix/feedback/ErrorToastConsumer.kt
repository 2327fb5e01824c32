/*
 * Error handler that shows the throwable's message as a long toast, then dismisses the shared
 * progress dialog.
 */
package com.obnevio.ralverix.feedback

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.ralverix.util.ProgressDialogHelper
import io.reactivex.functions.Consumer

internal object ErrorToastConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ToastUtils.show(throwable.message, Toast.LENGTH_LONG)
        ProgressDialogHelper.dismissProgressDialog()
    }
}
