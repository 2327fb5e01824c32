/*
 * Click listener that dismisses its dialog. Every type value, including the charge-popup constant,
 * takes the same dismiss path.
 */
package com.obnevio.ai.commercial

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissClickListener(
    @JvmField val dialog: AlertDialog,
    @JvmField val type: Int
) : View.OnClickListener {
    companion object {
        const val DIALOG_TYPE_CHARGE_POPUP = 0
    }

    override fun onClick(v: View?) {
        when (type) {
            DIALOG_TYPE_CHARGE_POPUP -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
