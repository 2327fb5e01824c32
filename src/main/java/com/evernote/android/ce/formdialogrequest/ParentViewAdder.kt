package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.obnevio.R

internal class ParentViewAdder(
  private val parentView: ViewGroup,
  private val index: Int,
  private val context: Context
) : (FormElement) -> Unit {
  // Adds the element to the parent; every element after the first gets a top margin.
  override fun invoke(view: FormElement) {
    parentView.addView(view)
    if (index != 0) {
      // addView runs first because it gives the view default layout params if it had none.
      val marginLayoutParams = view.getLayoutParams() as? ViewGroup.MarginLayoutParams 
      if (marginLayoutParams != null) {
        // Left, right and bottom margins are set to zero, not kept.
        marginLayoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing), 0, 0)
      }
    }
  }
}
