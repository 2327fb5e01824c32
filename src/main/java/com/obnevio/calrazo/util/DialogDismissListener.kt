/*
 * Click listener: always dismisses the AlertDialog, then finishes the given activity only if
 * finishActivity is true.
 */
package com.obnevio.calrazo.util

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissListener(val dialog: AlertDialog, val finishActivity: Boolean, val activity: Activity) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        if (finishActivity) {
            activity.finish()
        }
    }
}
