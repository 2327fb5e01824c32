/*
 * Keeps the composer's activeIndex in step with the observed view's height on every layout change.
 */
package com.evernote.note.composer.richtext

import android.view.View
import com.evernote.ui.helper.DisplayUtils

internal class ColumnCountListener(private val composer: ReviewComposer) : View.OnLayoutChangeListener {
  override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
    // Height in density-independent units, truncated, plus one: 300 px at density 2.0 gives 151.
    val index = ((bottom - top) / DisplayUtils.getDensity()).toInt() + 1
    // updateMargin runs only when the count actually changes.
    if (index != composer.activeIndex) {
      composer.activeIndex = index
      composer.updateMargin()
    }
  }
}
