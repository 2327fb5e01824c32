/*
 * Picker item-selection listener whose callback ignores every selection.
 */
package com.obnevio.noteReview.ui

import android.view.View

class NoOpPickerListener internal constructor() : PickerViewV2.OnItemSelectedListener {
    override fun onItemSelected(view: View, data: String, position: Int) {}
}
