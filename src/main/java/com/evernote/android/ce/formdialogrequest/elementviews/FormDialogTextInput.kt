/*
 * Form element view that inflates its text-input layout into itself when built and remembers child
 * views found by id in a map.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obnevio.R

public class FormDialogTextInput : FormElement {
  @JvmOverloads
  public constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
    View.inflate(context, R.layout.ce_form_dialog_text_input, this)
  }

  /**
   * Reading id before it is assigned throws UninitializedPropertyAccessException.
   */
  public lateinit var id: String

  public val viewCache: MutableMap<Int, View> = LinkedHashMap()

  // Looks the view up once and keeps it for later calls.
  public fun findCachedView(id: Int): View? {
    var view = viewCache[id]
    if (view == null) {
      view = findViewById<View>(id)
      // Misses are not stored, so an id with no view is searched again on each call.
      if (view != null) {
        viewCache[id] = view
      }
    }
    return view
  }
}
