/*
 * Flattens medium and large LaTeX formula lists into one RecyclerView list of title rows and
 * formula rows, and reports the LaTeX source of a tapped formula. setFormulas rebuilds the items
 * list, getItemViewType returns each pair's first value, onCreateViewHolder picks a holder class
 * from it, and onBindViewHolder casts the pair's second value according to the holder type.
 * setItemClickListener must be called before any formula row is tapped.
 */
package com.obnevio.peltelio.latex.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.adapter.ViewUtils
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.Latex
import com.obnevio.peltelio.latex.item.LatexFormulaLargeHolder
import com.obnevio.peltelio.latex.item.LatexFormulaMediumHolder
import com.obnevio.peltelio.latex.item.LatexFormulaTitleHolder

class LatexFormulaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type (1 = title, 2 = medium formula, 3 = large formula) paired with its title text or Latex
    private val items = ArrayList<Pair<Int, Any>>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].first
    }

    fun setFormulas(
        latexMediumList: List<Latex>,
        latexLargeList: List<Latex>
    ) {
        // Replaces rather than appends. Example: two medium formulas and one large one give five
        // rows: a title, two medium rows, a title holding the large formula's name, then the large
        // row.
        items.clear()
        // With no medium formulas the shared heading is left out as well.
        if (latexMediumList.isNotEmpty()) {
            val appContext = Evernote.getAppContext()
            items.add(1 to appContext.getString(R.string.latex_function))
            for (latex in latexMediumList) {
                items.add(2 to latex)
            }
        }
        // Each large formula gets its own heading made from its name, not a shared one.
        for (latex in latexLargeList) {
            items.add(1 to latex.name)
            items.add(3 to latex)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than 1 or 2 falls to the large holder, which is how type 3 is
        // handled.
        return when (viewType) {
            1 -> {
                val view = ViewUtils.inflateView(
                    parent,
                    R.layout.latex_item_formula_title,
                    parent,
                    false,
                    "from(parent.context)\n   \u2026ula_title, parent, false)"
                )
                LatexFormulaTitleHolder(view)
            }

            2 -> {
                val view = ViewUtils.inflateView(
                    parent,
                    R.layout.latex_item_formula_medium,
                    parent,
                    false,
                    "from(parent.context)\n   \u2026la_medium, parent, false)"
                )
                LatexFormulaMediumHolder(view)
            }

            else -> {
                val view = ViewUtils.inflateView(
                    parent,
                    R.layout.latex_item_formula_large,
                    parent,
                    false,
                    "from(parent.context)\n   \u2026ula_large, parent, false)"
                )
                LatexFormulaLargeHolder(view)
            }
        }
    }

    /**
     * Reading this before setItemClickListener throws UninitializedPropertyAccessException, which
     * happens on the first tap of a formula row.
     */
    private lateinit var mOnItemClickListener: (String) -> Unit

    fun setItemClickListener(listener: (String) -> Unit) {
        this.mOnItemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class follows from the view type, which is the pair's first value, so each
        // cast below matches what setFormulas stored at that position.
        when (holder) {
            is LatexFormulaTitleHolder -> {
                holder.bind(items[position].second as String)
            }
            is LatexFormulaMediumHolder -> {
                val data = items[position].second as Latex
                holder.bind(data)
                holder.itemView.setOnClickListener { view ->
                    onMediumFormulaClicked(data, view)
                }
            }
            is LatexFormulaLargeHolder -> {
                val data = items[position].second as Latex
                holder.bind(data)
                holder.itemView.setOnClickListener { view ->
                    onLargeFormulaClicked(data, view)
                }
            }
        }
    }

    /**
     * Medium and large rows both pass on only the latex string; the clicked view goes unused.
     */
    private fun onLargeFormulaClicked(data: Latex, view: View) {
        mOnItemClickListener.invoke(data.latex)
    }

    private fun onMediumFormulaClicked(data: Latex, view: View) {
        mOnItemClickListener.invoke(data.latex)
    }
}
