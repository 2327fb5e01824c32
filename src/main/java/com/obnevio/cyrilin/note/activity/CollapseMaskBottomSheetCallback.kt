package com.obnevio.cyrilin.note.activity

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R

/** Shows the collapse mask while the share sheet is fully expanded and hides it in every other state. */
class CollapseMaskBottomSheetCallback(private val activity: CyriLinShareActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        activity.findViewById<FrameLayout>(R.id.collapse_mask).visibility =
            if (newState == BottomSheetBehavior.STATE_EXPANDED) View.VISIBLE else View.GONE
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // only the settled state matters to the mask
    }
}
