/*
 * Dialog button handler that first dismisses the dialog, then finishes the quick-connect activity
 * it holds.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.DialogInterface

class FinishActivityClickListener(val activity: CyriLinQuickConnectActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
