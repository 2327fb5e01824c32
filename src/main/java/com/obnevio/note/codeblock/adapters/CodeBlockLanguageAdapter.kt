/*
 * Binds language names to rows that show each name and mark the one equal to selectedLanguage with
 * a visible state icon and the selected colour. Each bound row stores its name in the view tag,
 * and the holder's click listener reads that tag back to pass the name to onLanguageClick.
 * setLanguages swaps the list with remove-then-insert notifications.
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
import com.obnevio.R

open class CodeBlockLanguageAdapter(
        private val context: Context,
        @JvmField protected var languages: List<String>?,
        internal val onLanguageClick: (position: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Also the view type of every row here, since this class does not override
         * getItemViewType.
         */
        const val TYPE_DEFAULT = 0
    }
    private val selectedColor by lazy { ResourcesCompat.getColor(context.resources, R.color.yxcommon_day_00bf66, null) }
    private val unSelectedColor by lazy { ResourcesCompat.getColor(context.resources, R.color.yxcommon_day_ff000000_3, null) }

    var selectedLanguage: String? = null

    override fun getItemCount(): Int {
        return languages?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CodeBlockLanguageItemHolder, position)
    }

    /**
     * 绑定指定位置的语言，越界位置忽略
     */
    open fun bindItem(holder: CodeBlockLanguageItemHolder, position: Int) {
        if (position in 0 until (languages?.size ?: 0)) {
            languages?.get(position)?.let {
                // The click listener reads this tag back, so a click reports the name the row last
                // displayed.
                holder.itemView.tag = it
                holder.nameView.text = it
                // Null-safe compare: with no selection, every row shows as unselected.
                if (TextUtils.equals(selectedLanguage, it)) {
                    holder.stateView.visibility = View.VISIBLE
                    holder.nameView.setTextColor(selectedColor)
                } else {
                    holder.stateView.visibility = View.GONE
                    holder.nameView.setTextColor(unSelectedColor)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_item, parent, false)
        val holder = CodeBlockLanguageItemHolder(itemView)
        return holder
    }

    inner class CodeBlockLanguageItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        val stateView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_state) }

        init {
            itemView.setOnClickListener {
                // The cast relies on bindItem having stored the language string as the tag.
                val position = it.tag as String
                // 点击回调
                onLanguageClick.invoke(position)
            }
        }
    }

    fun setLanguages(newLanguages: List<String>?) {
        // List equality compares contents, so an equal new list triggers no refresh.
        if (newLanguages != languages) {
            val oldSize = itemCount
            // Nulling first makes itemCount 0 during the removal notice. itemCount is virtual, so
            // in the all-language subclass oldSize and the insert count include its two header
            // rows.
            languages = null
            notifyItemRangeRemoved(0, oldSize)
            languages = newLanguages
            notifyItemRangeInserted(0, itemCount)
        }
    }
}
