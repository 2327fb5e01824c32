/*
 * Keeps a view above the on-screen keyboard by shifting it up by the part of the keyboard height
 * beyond the navigation bar.
 */
package com.obnevio.peltelio.note.dialogs

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ImeInsetsListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Example: an ime bottom of 900 and a nav bottom of 120 give 780. When the ime inset is
        // below the nav inset, the result clamps to 0.
        val imeHeight = (imeInsets.bottom - navInsets.bottom).coerceAtLeast(0)
        val lp = view.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            // Reassigning layoutParams makes the new margin apply.
            lp.bottomMargin = imeHeight
            view.layoutParams = lp
        } else {
            view.translationY = -imeHeight.toFloat()
        }
        return ViewCompat.onApplyWindowInsets(view, insets)
    }
}
