/*
 * Shows code-block languages behind two fixed rows. Row 0 holds a nested RecyclerView listing
 * hotLanguages and row 1 a title, while rows from 2 on map to the inherited languages list through
 * the base bindItem. The nested list uses a second CodeBlockLanguageAdapter that shares the click
 * callback and is seeded with this adapter's selected language.
 */
package com.obnevio.note.codeblock.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class CodeBlockAllLanguageAdapter(
        private val context: Context,
        private var hotLanguages: List<String>?,
        languages: List<String>?,
        onLanguageClick: (String) -> Unit)
    : CodeBlockLanguageAdapter(context, languages, onLanguageClick) {

    /**
     * Row view types. The hot row uses the base TYPE_DEFAULT (0), so these values must stay
     * distinct from it and from each other.
     */
    private val titleViewType = 1
    private val languageViewType = 2

    override fun getItemCount(): Int {
        // Counts the two header rows, e.g. 5 languages give 7 rows. A null list gives 0, which
        // hides the headers too.
        return languages?.size?.plus(2) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                TYPE_DEFAULT
            }
            1 -> {
                titleViewType
            }
            else -> {
                languageViewType
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_DEFAULT -> {
                val hotRecyclerView = (holder as CodeBlockHotLanguageItemHolder).hotLanguageRecycler
                // Only the holder's first bind installs the nested adapter and fixes its height.
                // Later binds leave both as they are.
                if (hotRecyclerView.adapter == null) {
                    val hotLanguageItemView = LayoutInflater.from(context).inflate(R.layout.layout_language_item, null)
                    // Measuring one item with unspecified constraints sizes the nested list to fit
                    // every hot language, e.g. 48px × 4 = 192px. Null hotLanguages gives a height
                    // of 0.
                    hotLanguageItemView.measure(0, 0)
                    hotRecyclerView.layoutParams.height = hotLanguageItemView.measuredHeight * (hotLanguages?.size
                            ?: 0)
                    hotRecyclerView.adapter = allLanguageAdapter
                }
            }
            titleViewType -> holder as CodeBlockLanguageTitleItemHolder
            else -> {
                // Skips the two header rows, so position 4 binds languages[2].
                bindItem(holder as CodeBlockLanguageItemHolder, position - 2)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DEFAULT -> {
                // Hot Languages
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_item_hot, parent, false)
                CodeBlockHotLanguageItemHolder(itemView)
            }
            titleViewType -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_item_title, parent, false)
                CodeBlockLanguageTitleItemHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_item, parent, false)
                CodeBlockLanguageItemHolder(itemView)
            }
        }
    }

    inner class CodeBlockHotLanguageItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val hotLanguageRecycler: RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rv_language_usual) }

    }

    inner class CodeBlockLanguageTitleItemHolder(private val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Copies selectedLanguage only when first built, so later changes to this adapter's selection
     * don't reach the hot list.
     */
    val allLanguageAdapter: CodeBlockLanguageAdapter by lazy {
        CodeBlockLanguageAdapter(context, hotLanguages, onLanguageClick).apply {
            selectedLanguage = this@CodeBlockAllLanguageAdapter.selectedLanguage
        }
    }
}
