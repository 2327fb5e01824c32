/*
 * Runs an optional action on click, then dismisses the paywall dialog when dismissOnClick is set.
 */
package com.obnevio.paywall.dialog

import android.view.View

internal class PayWallClickListener(private val action: (() -> Unit)?,
                                    private val dismissOnClick: Boolean,
                                    private val dialog: PayWallDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (action != null) {
            action.invoke()
        }

        // Checked after the action, so the action always runs before dismissal.
        if (dismissOnClick) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
