/*
 * Fills an AlertBuilder with a non-cancelable custom progress view for an export. The hide link
 * closes the dialog through C2tExporter, which holds it, and records a "click_hide" event under
 * the given action.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.R
import org.jetbrains.anko.AlertBuilder

class ExportProgressDialogLambda(private val activity: Activity, private val action: String) :
    (AlertBuilder<DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            isCancelable=false
            customView = activity.layoutInflater.inflate(
                R.layout.dialog_c2t_exporting,
                null
            ).apply {
                // The dialog is dismissed through C2tExporter instead of this builder, because the
                // lambda keeps no reference to the shown dialog.
                findViewById<TextView>(R.id.tv_hide).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        C2tExporter.dismissDialog()
                        C2tUtils.trackEvent(action, "click_hide")
                    }
                })
                findViewById<TextView>(R.id.tv_content).text =
                    Evernote.getAppContext().getString(R.string.exporting_to_et)
                // Fixed resource text; nothing here updates the counter as the export progresses.
                findViewById<TextView>(R.id.tv_num).text =
                    Evernote.getAppContext().getString(R.string.one_in_total)
            }
        }
    }
}
