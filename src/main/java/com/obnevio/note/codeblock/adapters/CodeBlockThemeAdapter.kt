/*
 * Shows a list of code block themes, marking the row whose name equals the stored selected name
 * with a visible icon and highlight color, while other rows get the muted color. Binding saves
 * each row's position in its view tag. A tap reads that tag and passes the position to the
 * callback given at construction.
 */
package com.obnevio.note.codeblock.adapters

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ViewUtils
import com.evernote.android.ce.event.CodeBlockThemeItemModel
import com.obnevio.R

class CodeBlockThemeAdapter(
    private val context: Context,
    private val items: List<CodeBlockThemeItemModel>?,
    private val onThemeSelected: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Resolved on first bind rather than at construction.
     */
    private val selectedColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.yxcommon_day_00bf66, null)
    }

    private val unselectedColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.c_4d4d4d_cccccc, null)
    }

    /**
     * Compared with each item's name, not its label.
     */
    internal var selectedName: String? = null

    /**
     * Triggers no rebind, so visible rows keep their old marking until they are bound again.
     */
    fun updateSelectedName(name: String?) {
        selectedName = name
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        val holder = viewHolder as CodeBlockThemeItemHolder
        items?.get(index)?. let {
            // Set first so a click reports this row's position; for example, a tap on the third
            // row passes 2.
            holder.itemView.tag = index
            holder.nameText.text = it.label
            if(TextUtils.equals(selectedName, it.name)) {
                holder.stateIcon.visibility = View.VISIBLE
                holder.nameText.setTextColor(selectedColor)
            } else {
                holder.stateIcon.visibility = View.GONE
                holder.nameText.setTextColor(unselectedColor)
            }
        }
    }

    /**
     * Every row uses the same layout, whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewUtils.inflateLayout(
            parent,
            "parent",
            R.layout.layout_block_theme_item, parent, false
        ).let {
            CodeBlockThemeItemHolder(it)
        }
    }

    companion object {
        /** The theme callback, for dispatchers that pass the row index from the view's tag (null: no index, nothing chosen). */
        @JvmStatic
        fun getThemeClickListener(adapter: CodeBlockThemeAdapter): ((Int?) -> Unit)? =
            { index -> index?.let(adapter.onThemeSelected) }
    }

    inner class CodeBlockThemeItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        val stateIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_state_theme)
        }

        val nameText: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_name_theme)
        }

        /**
         * Attached once per holder, but the tag is read at click time, so a recycled holder
         * reports the position it is currently bound to.
         */
        init {
            // The item position is stored in the view's tag when bound
            itemView.setOnClickListener { view -> onThemeSelected(view.tag as Int) }
        }
    }
}
