package views

import android.view.View

/**
 * Shows the view when [visible] is true and removes it from the layout (GONE) otherwise.
 */
fun View.updateVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
