/*
 * Keeps the comment mask in step with the bottom sheet. Hiding the sheet hides the mask. Any other
 * state closes the soft keyboard through the formatting bar and shows the mask only when the
 * fragment reports isSynced.
 */
package com.obnevio.peltelio.note

import android.view.View
import com.evernote.util.SoftKeyboardUtils.hideSoftInput
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateCallback internal constructor(private val fragment: PelteLioFragment) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            fragment.commentBottomMask?.visibility = View.GONE
        } else {
            fragment.formattingBar?.let {
                hideSoftInput(it)
            }

            if (fragment.isSynced()) {
                fragment.commentBottomMask?.visibility = View.VISIBLE
            }
        }
    }
}
