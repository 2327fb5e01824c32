/*
 * Shows a vertical list of translation languages and reports which one is tapped. On its first
 * call setup installs a LinearLayoutManager and an AiLanguageAdapter; later calls swap the
 * adapter's items and redraw the whole list. setClickListener stores the listener and also passes
 * it to any existing adapter, so it can be called before or after setup. A tapped row finds its
 * adapter and current position at click time, then calls the listener with that item.
 */
package com.obnevio.peltelio.ai.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.javascript.initializers.TranslationItem
import com.evernote.util.LocaleUtils2
import com.obnevio.R

class AiLanguageRecyclerView : RecyclerView {

    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)

    private var clickListener: ItemClickListener? = null

    /**
     * Keeping the listener here lets an adapter created later by setup receive it too.
     */
    fun setClickListener(value: ItemClickListener?) {
        clickListener = value
        (adapter as? AiLanguageAdapter)?. let {
            it.clickListener = value
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setup(translationItems: List<TranslationItem>) {
        if (adapter == null) {
            layoutManager = LinearLayoutManager(context)
            adapter = AiLanguageAdapter(translationItems, clickListener)
        } else {
            (adapter as? AiLanguageAdapter)?.let {
                it.items = translationItems
            }
            // No diff is computed, so every row is rebound.
            adapter?.notifyDataSetChanged()
        }
    }

    interface ItemClickListener {
        fun onItemClick(item: TranslationItem, position: Int)
    }

    class AiLanguageAdapter(
        var items: List<TranslationItem>,
        var clickListener: ItemClickListener?
    ): Adapter<RecyclerView.ViewHolder>() {

        /**
         * Read once per adapter, on the first bind, without locking. When LocaleUtils2.isChinese()
         * is true each row shows text; otherwise it shows enText.
         */
        private val showEnglish by lazy(LazyThreadSafetyMode.NONE) { LocaleUtils2.isChinese() }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
            val itemHolder = holder as ItemViewHolder
            items[position].let {
                itemHolder.label.text = if (showEnglish) it.text else it.enText
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ai_language_item, parent, false))
        }

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label = view.findViewById<TextView>(R.id.ai_language)

            init {
                view.setOnClickListener {
                    // The position is read at click time, and NO_POSITION (for a row being removed
                    // or not yet laid out) drops the click. The listener is also read from the
                    // adapter, so a later setClickListener reaches rows that already exist.
                    val position = bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    (bindingAdapter as? AiLanguageAdapter). let { adapter ->
                        adapter?.clickListener?.onItemClick(adapter.items[position], position)
                    }
                }
            }

        }

    }

}
