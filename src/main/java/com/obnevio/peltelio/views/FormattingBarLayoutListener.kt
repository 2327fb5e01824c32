/*
 * On each global layout pass, posts a UiActionRunnable built from the bar and the code 4 onto the
 * bar's root view.
 */
package com.obnevio.peltelio.views

import android.view.ViewTreeObserver
import com.obnevio.clipper.UiActionRunnable

class FormattingBarLayoutListener(private val barView: FormattingBarView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        barView.rootView.post(UiActionRunnable(barView, 4))
    }
}
