/*
 * Shows code-block style choices, one row per CodeBlockConvertItemModel. Each row has a logo
 * looked up by model name in logoMap and the model's label as text. The row whose name equals
 * selectedName is drawn in the selected colour with its state icon shown. Each bound row keeps its
 * position in the view tag, and clicks pass that index to onStyleClick.
 */
package com.obnevio.note.codeblock.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.CodeBlockConvertItemModel
import com.obnevio.R

class CodeBlockStyleAdapter(
        private val context: Context,
        private val styleModels: List<CodeBlockConvertItemModel>?,
        private val logoMap: Map<String, Int>,
        internal val onStyleClick: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_DEFAULT = 0
    }

    private val selectedColor by lazy { ResourcesCompat.getColor(context.resources, R.color.yxcommon_day_00bf66, null) }
    private val unSelectedColor by lazy { ResourcesCompat.getColor(context.resources, R.color.c_4d4d4d_cccccc, null) }

    var selectedName: String? = null

    override fun getItemCount(): Int {
        // A null model list shows no rows.
        return styleModels?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as CodeBlockStyleItemHolder
        val model = styleModels?.get(position)
        if (model != null) {
            // The click listener reports this stored index, not the holder's current adapter
            // position.
            h.itemView.tag = position
            // A name missing from logoMap gives resource 0, which leaves no drawable, so the
            // safe-call tint lines below do nothing.
            h.logoView.setImageResource(logoMap[model.name] ?: 0)
            h.nameView.text = model.label
            // Compares model.name, not the displayed label. The compare is null-safe, so with no
            // selection every row is unselected.
            if (TextUtils.equals(selectedName, model.name)) {
                h.stateView.visibility = View.VISIBLE
                h.nameView.setTextColor(selectedColor)
                // The logo is tinted along with the text, so the whole row changes colour with
                // selection.
                h.logoView.drawable?.setTint(selectedColor)
            } else {
                h.stateView.visibility = View.GONE
                h.nameView.setTextColor(unSelectedColor)
                h.logoView.drawable?.setTint(unSelectedColor)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_block_style_item, parent, false)
        return CodeBlockStyleItemHolder(itemView)
    }

    inner class CodeBlockStyleItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val logoView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_logo_style) }
        val stateView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_state_style) }
        val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_name_style) }

        init {
            itemView.setOnClickListener {
                // 点击回调
                onStyleClick.invoke(it.tag as Int)
            }
        }
    }
}
