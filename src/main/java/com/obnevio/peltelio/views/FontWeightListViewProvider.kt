/*
 * Looks up the font-weight ListView by id inside the given FontWeightView on each invocation.
 */
package com.obnevio.peltelio.views

import android.widget.ListView
import com.obnevio.R

internal class FontWeightListViewProvider(
    private val view: FontWeightView
) : () -> ListView {
    override fun invoke(): ListView = view.findViewById(R.id.listview_font_weight)
}
