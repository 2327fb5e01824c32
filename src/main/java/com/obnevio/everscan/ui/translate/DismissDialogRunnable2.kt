/*
 * This delayed step exports the converted file at the shared output path, then dismisses the
 * transfer dialog.
 */
package com.obnevio.everscan.ui.translate

internal class DismissDialogRunnable2(private val outer: Mp3ConvertCompleteConsumer<*>) : Runnable {
    override fun run() {
        outer.fragment.exportMaterial(outer.outputPathRef.element!!)
        outer.fragment.transferDialog?.dismiss()
    }
}
