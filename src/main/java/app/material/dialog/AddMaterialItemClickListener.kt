/*
 * Turns a list click into an ImportSource choice: the clicked position is matched against each
 * ImportSource ordinal, the match is reported to the listener, and the dialog is then dismissed.
 */
package app.material.dialog

import android.view.View
import android.widget.AdapterView
import com.obnevio.library.view.AddMaterialDialog
import library.constants.ImportSource

class AddMaterialItemClickListener(private val itemClickListener: AddMaterialDialog.OnMaterialItemClickListener, private val dialog: AddMaterialDialog) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // The position is compared with the ordinal, so a position past the last constant reports
        // nothing, but the dialog still closes.
        for (dropTargetPriority in ImportSource.values()) {
            if (dropTargetPriority.ordinal == position) {
                itemClickListener.onMaterialSelected(view, dropTargetPriority)
            }
        }
        dialog.dismiss()
    }

}
