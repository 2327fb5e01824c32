package com.obnevio.peltelio.latex.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

/** A heading row of LatexFormulaAdapter: the group name above its formulas. */
class LatexFormulaTitleHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(title: String) {
        itemView.findViewById<TextView>(R.id.latex_title).text = title
    }
}
