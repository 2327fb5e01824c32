package visibility

import android.view.View

/**
 * Treats the views of one row of a screen (the note header's notebook row, its tag row) as one
 * control: the clickable views share the click listener, and the clickable and state views follow
 * the row's enabled state and visibility. Null views (a row part the layout lacks) are skipped.
 */
class VisibilityHelper {

    private val clickableViews = ArrayList<View>()
    private val stateViews = ArrayList<View>()

    fun addClickableView(view: View?) {
        if (view != null) {
            clickableViews.add(view)
        }
    }

    fun addClickableViews(vararg views: View?) {
        for (view in views) {
            addClickableView(view)
        }
    }

    fun addStateView(view: View?) {
        if (view != null) {
            stateViews.add(view)
        }
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        for (view in clickableViews) {
            view.setOnClickListener(listener)
        }
    }

    fun setEnabled(enabled: Boolean) {
        for (view in clickableViews + stateViews) {
            view.isEnabled = enabled
        }
    }

    fun setVisibility(visibility: Int) {
        for (view in clickableViews + stateViews) {
            view.visibility = visibility
        }
    }
}
