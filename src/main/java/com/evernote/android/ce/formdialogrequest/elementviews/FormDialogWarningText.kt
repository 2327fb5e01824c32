/*
 * Form element view that inflates its warning-text layout into itself when built, through any of
 * the three JvmOverloads constructor forms.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obnevio.R

public class FormDialogWarningText : FormElement {
  public val viewCache: MutableMap<Int, View> = LinkedHashMap()

  @JvmOverloads
  public constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
    View.inflate(context, R.layout.ce_form_dialog_warning_text, this)
  }
}
