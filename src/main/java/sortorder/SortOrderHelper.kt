package sortorder

import android.view.View

/**
 * The sort-order control of a list header: its direction arrow and its label, shown or hidden
 * together.
 */
class SortOrderHelper(private val arrow: View, private val label: View) {

    fun setVisibility(visibility: Int) {
        arrow.visibility = visibility
        label.visibility = visibility
    }
}
