/*
 * Adapts a Kotlin lambda to a dialog dismiss listener, calling it on every dismiss and ignoring
 * the dialog argument.
 */
package com.obnevio.ralverix.view.penstyle

import android.content.DialogInterface

/**
 * Dismiss Block Invocation
 */
class DismissBlockListener(val dismissBlock: () -> Unit): DialogInterface.OnDismissListener{
    override fun onDismiss(di: DialogInterface?) {
        dismissBlock()
    }
}
