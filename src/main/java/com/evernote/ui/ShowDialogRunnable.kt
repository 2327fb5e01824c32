/*
 * Shows the tutorial step's dialog on the UI thread. This happens only if the fragment has not
 * exited and has a skittlesController, which is closed first.
 */
package com.evernote.ui

internal class ShowDialogRunnable(private val step: ShowDialogStep) : Runnable {
    override fun run() {
        if (step.fragment.mbIsExited) {
            return
        }
        val controller = step.fragment.skittlesController
        if (controller != null) {
            controller.setOpen(false)
            step.fragment.betterShowDialog(step.id)
        }
    }
}
