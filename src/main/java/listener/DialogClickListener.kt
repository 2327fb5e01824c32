package listener

import android.app.Dialog
import android.view.View

/**
 * A button inside a dialog's own view that closes that dialog; type tells which dialog's button
 * it is (9: the scan intro's Bluetooth dialog).
 */
class DialogClickListener(private val dialog: Dialog, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
