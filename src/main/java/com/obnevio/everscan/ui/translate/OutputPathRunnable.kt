/*
 * Deferred final step of encoding: it saves the shared output path to a note, then dismisses the
 * dialog, and needs the path to be set first.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref

class OutputPathRunnable(private val fragment: CalraZoProOfflineTranslateFragment,
                         private val outPutFilePath: Ref.ObjectRef<String?>) : Runnable {
    override fun run() {
        fragment.saveToNote(outPutFilePath.element!!)
        fragment.dialog?.dismiss()
    }
}
