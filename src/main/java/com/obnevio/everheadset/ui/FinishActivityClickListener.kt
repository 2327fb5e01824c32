/*
 * Dialog button handler that dismisses the dialog, asserting it is non-null, and then finishes the
 * offline translate activity.
 */
package com.obnevio.everheadset.ui

import android.content.DialogInterface

class FinishActivityClickListener(
    private val activity: SoldeLioOfflineTranslateActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        activity.finish()
    }
}
