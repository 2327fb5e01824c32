/*
 * Finds the main color grid inside the given font color view when invoked.
 */
package com.obnevio.peltelio.views

import android.widget.GridView
import com.obnevio.R

private class FontColorGridProvider(private val fontColorView: FontColorView) : () -> GridView {
    override fun invoke(): GridView {
        return fontColorView.findViewById(R.id.color)
    }
}
