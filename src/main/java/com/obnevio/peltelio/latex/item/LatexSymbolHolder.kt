package com.obnevio.peltelio.latex.item

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.Latex

/**
 * A symbol key of LatexSymbolAdapter: the built-in icon of a special character (imgResId), else
 * the symbol's image from the LaTeX json.
 */
class LatexSymbolHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(latex: Latex) {
        val imageView = itemView.findViewById<ImageView>(R.id.latex_image)
        imageView.contentDescription = latex.name
        if (latex.imgResId != -1) {
            Glide.with(imageView).clear(imageView)
            imageView.setImageResource(latex.imgResId)
        } else {
            Glide.with(imageView).load(latex.image).into(imageView)
        }
    }
}
