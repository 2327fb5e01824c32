/*
 * When run, builds and shows a cancelable dialog on the given activity, inflated from the
 * GPS-enable layout. The open button gets an ActionClickListener holding the dialog, the activity
 * and code 0, and the cancel button gets a DialogDismissListener with code 0.
 */
package com.obnevio.main.activity

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everheadset.helper.ActionClickListener
import com.obnevio.everheadset.helper.DialogDismissListener

/**
 * 打开GPS
 */
class GpsDialogRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        val polymericView = LayoutInflater.from(activity).inflate(R.layout.everscan_enable_gps_dialog, null, false)
        val polymericDialog: AlertDialog = activity.let {
            ENAlertDialogBuilder(it)
                .setView(polymericView)
                .setCancelable(true)
                .create()
        }
        // The dialog is created before the buttons are wired because both listeners receive the
        // dialog instance.
        polymericView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(ActionClickListener(polymericDialog, activity, 0))
        polymericView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(DialogDismissListener(polymericDialog, 0))
        polymericDialog.show()
    }
}
