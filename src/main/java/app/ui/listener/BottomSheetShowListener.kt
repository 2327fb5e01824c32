/*
 * Makes a bottom-sheet dialog's sheet container transparent each time the dialog is shown.
 */
package app.ui.listener

import android.content.DialogInterface
import android.content.DialogInterface.OnShowListener
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

public class BottomSheetShowListener(private val dialog: FixHeightBottomSheetDialog) : OnShowListener {
    public override fun onShow(dialogInterface: DialogInterface?) {
        val bottomSheet: View? = this.dialog.findViewById(R.id.design_bottom_sheet)
        // If the dialog has no view with that id, the listener does nothing.
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
