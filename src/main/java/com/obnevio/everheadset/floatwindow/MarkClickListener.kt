package com.obnevio.everheadset.floatwindow

import android.view.View
import soldelio.control.SoldeLioController

/**
 * The mark button of the recording float window. As on the detail page, a mark is taken only while
 * the recording is active; presses during a pause are ignored.
 */
class MarkClickListener private constructor() : View.OnClickListener {

    override fun onClick(v: View) {
        if (SoldeLioController.isActive()) {
            SoldeLioController.start()
        }
    }

    companion object {
        val instance = MarkClickListener()
    }
}
