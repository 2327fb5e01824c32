/*
 * Used as a () -> Unit callback: runs the dialog's confirmAction if non-null, then calls
 * dismissAllowingStateLoss.
 */
package com.obnevio.material.dialog

internal class PayResultDismissAction(
    private val dialog: CommonPayResultDialog
) : () -> Unit {
    override fun invoke() {
        invokeAndDismiss()
    }

    fun invokeAndDismiss() {
        dialog.confirmAction?.invoke()
        dialog.dismissAllowingStateLoss()
    }
}
