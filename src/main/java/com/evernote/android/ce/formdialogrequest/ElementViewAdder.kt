package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.obnevio.R

/**
 * Adds the given view to the given parent view, while respecting vertical margins between
 * consecutive views added this way
 */
private class ElementViewAdder(
    private val index: Int,
    private val context: Context,
    private val parentView: ViewGroup
) : (FormElement) -> Unit {

    override fun invoke(view: FormElement) {
        // Adding the view first makes the parent assign it layout params, which the margin cast
        // below reads.
        parentView.addView(view)
        // Only elements after the first get top spacing; parents without margin params are skipped
        // by the safe cast.
        if (index != 0) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                0,
                context.resources.getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing),
                0,
                0)
        }
    }
}
