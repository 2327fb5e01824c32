/*
 * Posted with a delay to save the note from the encoded file path and then close the translate
 * dialog.
 */
package com.obnevio.everheadset.ui.fragment

import kotlin.jvm.internal.Ref

class OutputPathDismissRunnable(
    private val fragment: SoldeLioTranslateFragment,
    private val outputFilePath: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {
        fragment.saveNote(outputFilePath.element!!)
        fragment.translateDialog?.dismiss()
    }
}
