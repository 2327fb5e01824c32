/*
 * Shows the collapse mask of the long-image preview screen while the bottom sheet is expanded, and
 * hides it in every other state; slide progress is ignored.
 */
package com.evernote.ui.long_image

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R

class BottomSheetStateListener(private val activity: LongImagePreviewActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // State 3 is the library's expanded state; any other state, including dragging or
        // settling, hides the mask.
        if(newState == 3) {
            activity.findViewById<FrameLayout>(R.id.collapse_mask).visibility = View.VISIBLE
        } else {
            activity.findViewById<FrameLayout>(R.id.collapse_mask).visibility = View.GONE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
