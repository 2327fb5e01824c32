/*
 * Maps a clicked list position to the SortOrder whose id equals it, dismissing the dialog before
 * reporting that match to the listener.
 */
package app.material.dialog

import android.view.View
import android.widget.AdapterView
import app.library.ui.SortOrder
import com.obnevio.library.view.SortMaterialDialog

class SortMaterialItemClickListener(private val dialog: SortMaterialDialog, private val itemClickListener: SortMaterialDialog.OnSortSelectedListener) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        dialog.dismiss()
        for (sortOrder in SortOrder.values()) {
            // Matching uses id, not ordinal; if no id equals the position, no callback fires, and
            // if several ids are equal, each one fires.
            if (sortOrder.id == position) {
                itemClickListener.onSortSelected(view, sortOrder)
            }
        }
    }

}
