/*
 * Click listener that dismisses the AlertDialog passed in when its view is clicked.
 */
package dorrino

import android.view.View

class ScanDialogDismissListener(dialog: androidx.appcompat.app.AlertDialog, mode: Int) : View.OnClickListener {
    private val mode: Int
    private val dialog: androidx.appcompat.app.AlertDialog

    init {
        this.mode = mode
        this.dialog = dialog
    }

    override fun onClick(view: View) {
        // Both branches call dismiss(), so every mode value gives the same result.
        when (mode) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
