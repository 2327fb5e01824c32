/*
 * Runs one of two dialog-button actions chosen by type: zero dismisses an ErrorProgressDialog
 * target, and any nonzero type opens the app-details settings page for an Activity target.
 */
package app.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.net.Uri
import android.provider.Settings

public class DialogClickListener(private val target: Any, private val type: Int) : OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        if (type != 0) {
            val activity: Activity = target as Activity
            // The dialog is dismissed before settings is launched; the cast above throws
            // ClassCastException when target is not an Activity.
            dialog.dismiss()
            val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri: Uri = Uri.fromParts("package", activity.getPackageName(), null)
            intent.setData(uri)
            activity.startActivity(intent)
            return
        }
        (target as ErrorProgressDialog).dismiss()
    }
}
