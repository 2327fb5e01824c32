/*
 * Predicate that accepts a view only if it is a TextView or a subclass of TextView.
 */
package com.obnevio.peltelio.note

import android.view.View
import android.widget.TextView

internal final class TextViewFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is TextView
    }
}
