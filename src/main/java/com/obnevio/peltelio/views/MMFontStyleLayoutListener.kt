/*
 * On every global layout pass, this posts the view's keyboard-hidden block to the root view's
 * queue, so it runs after the current pass.
 */
package com.obnevio.peltelio.views

import android.view.ViewTreeObserver

class MMFontStyleLayoutListener(private val view: MMFontStyleView) : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        view.rootView.post { view.runKeyboardHiddenBlock() }
    }

}
