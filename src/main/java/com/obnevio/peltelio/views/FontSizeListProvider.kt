/*
 * Finds the font size list inside the given font size view when invoked.
 */
package com.obnevio.peltelio.views

import android.widget.ListView
import com.obnevio.R

internal class FontSizeListProvider(private val fontSizeView: FontSizeView) : () -> ListView {
    override fun invoke(): ListView {
        return fontSizeView.findViewById(R.id.listview_font_size)
    }
}
