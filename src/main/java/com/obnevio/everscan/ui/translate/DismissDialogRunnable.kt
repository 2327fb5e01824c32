/*
 * When run, exports the material from the output path, throwing if that path is still null, then
 * dismisses transferDialog if present.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref

class DismissDialogRunnable(val fragment: TranslateFragment, val outPutFilePath: Ref.ObjectRef<String?>) :
    Runnable {
    override fun run() {

        fragment.exportMaterial(outPutFilePath.element!!)
        fragment.transferDialog?.dismiss()
    }
}
