/*
 * Stateless cancel handler whose onCancel does nothing when a dialog is cancelled.
 */
package com.obnevio.everscan.ui.vocabulary

import android.content.DialogInterface

internal object NoOpCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) { }
}
