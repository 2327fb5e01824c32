package com.obnevio.peltelio.latex.item

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.Latex

/** A medium formula key of LatexFormulaAdapter: the formula's rendered image, named by it. */
class LatexFormulaMediumHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(latex: Latex) {
        val imageView = itemView.findViewById<ImageView>(R.id.latex_image)
        imageView.contentDescription = latex.name
        Glide.with(imageView).load(latex.image).into(imageView)
    }
}
