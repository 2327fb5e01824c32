/*
 * Abstract FrameLayout base for the form element views, taking the standard context, attributes
 * and style arguments.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

public abstract class FormElement(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle)
