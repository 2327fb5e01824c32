/*
 * Shows LaTeX symbols, one LatexSymbolHolder per Latex with a single view type, and passes the
 * tapped symbol's latex string to a listener supplied by the caller.
 */
package com.obnevio.peltelio.latex.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.adapter.ViewUtils
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.Latex
import com.obnevio.peltelio.latex.item.LatexSymbolHolder

class LatexSymbolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val symbols = ArrayList<Latex>()

    fun setSymbols(symbols: List<Latex>) {
        // The list is copied into the adapter's own list, so later changes to the caller's list
        // are not seen until setSymbols is called again.
        this.symbols.clear()
        this.symbols.addAll(symbols)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return symbols.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = ViewUtils.inflateView(
            parent,
            R.layout.latex_item_symbol,
            parent,
            false,
            "from(parent.context)\n   \u2026em_symbol, parent, false)"
        )
        return LatexSymbolHolder(view)
    }

    /**
     * Must be set through setItemClickListener before any row is tapped, because reading an unset
     * lateinit property throws.
     */
    private lateinit var mOnItemClickListener: (String) -> Unit

    fun setItemClickListener(listener: (String) -> Unit) {
        mOnItemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LatexSymbolHolder).bind(symbols[position])
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener.invoke(symbols[position].latex)
        }
    }

}
