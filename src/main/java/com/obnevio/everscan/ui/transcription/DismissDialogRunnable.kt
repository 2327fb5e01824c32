/*
 * Dismisses whatever dialog the shared reference holds at the moment run executes.
 */
package com.obnevio.everscan.ui.transcription

import android.app.AlertDialog
import kotlin.jvm.internal.Ref

class DismissDialogRunnable(private val dialog: Ref.ObjectRef<AlertDialog>) : Runnable {
    override fun run() {
        dialog.element.dismiss()
    }
}
