/*
 * Delayed step after unbinding: disconnects GATT through the menu's view model, if present, then
 * closes the menu.
 */
package com.obnevio.calrazo.ui

/**
 * the countdown after unbind successful
 */
internal class UnbindDismissTask(private val owner: UnbindResultObserver<*>) : Runnable {
    override fun run() {
        owner.detailMenu.viewModel?.disconnectGatt()
        owner.detailMenu.dismiss()
    }
}
