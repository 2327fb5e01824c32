/*
 * Gives a view a rounded-rectangle outline that covers its full current size, with a 10 dp corner
 * radius converted to pixels each time the outline is requested.
 */
package com.evernote.ui.long_image

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.evernote.android.permission.sharing.dpToPx

class RoundCornerOutline : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(
            0,
            0,
            view.width,
            view.height,
            dpToPx(10).toFloat()
        )
    }
}
