/*
 * Click listener that dismisses the dialog it was built with.
 */
package dialog

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissListener(private val dialog: AlertDialog, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both branches dismiss, so any kind value closes the dialog.
        when (kind) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
