/*
 * Shows AI summary templates in a RecyclerView with at most one selected at a time, matching rows
 * by guid rather than by object identity. The selection lives in selectedTemplate.
 * setSelectedTemplate and clearSelection change it and redraw only the affected rows, while
 * setTemplates replaces the list and redraws everything. Each bind reads the selection, rebuilds
 * the row's tag views and forwards clicks to onItemClick. A click does not change the selection
 * itself, so the caller has to call setSelectedTemplate.
 */
package com.obnevio.everreccard.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.R
import com.obnevio.databinding.ItemAiSummaryTemplateBinding
import com.obnevio.record.model.AiSummaryTemplateResponse

/**
 * AI 生成纪要 模板适配器
 * 支持单选模式
 */
class AiSummaryTemplateAdapter(
    templates: List<AiSummaryTemplateResponse>,
    private val onItemClick: (AiSummaryTemplateResponse) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means no row is highlighted; a different instance with the same guid counts as
     * selected.
     */
    private var selectedTemplate: AiSummaryTemplateResponse? = null

    private var templates: List<AiSummaryTemplateResponse> = templates

    override fun getItemCount(): Int {
        return templates.size
    }

    // 清除已选中项
    fun clearSelection() {
        // The old value is kept so its row can still be found and redrawn; if its guid is no
        // longer in the list, nothing is refreshed.
        val prevSelected = selectedTemplate
        selectedTemplate = null
        
        // 刷新之前的选中项
        if (prevSelected != null) {
            val index = templates.indexOfFirst { it.guid == prevSelected.guid }
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
    }

    // 设置选中项
    fun setSelectedTemplate(template: AiSummaryTemplateResponse) {
        val prevSelected = selectedTemplate
        selectedTemplate = template
        
        // 刷新之前的选中项
        if (prevSelected != null) {
            val prevIndex = templates.indexOfFirst { it.guid == prevSelected.guid }
            if (prevIndex >= 0) {
                notifyItemChanged(prevIndex)
            }
        }
        
        // 刷新新的选中项
        val newIndex = templates.indexOfFirst { it.guid == template.guid }
        // A template whose guid is not in the list is still stored, and it shows as selected if a
        // later setTemplates brings that guid back.
        if (newIndex >= 0) {
            notifyItemChanged(newIndex)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTemplates(newTemplates: List<AiSummaryTemplateResponse>) {
        // The selection survives replacement because rows are matched to it by guid at bind time.
        templates = newTemplates
        notifyDataSetChanged()
    }

    /**
     * The cast holds because onCreateViewHolder only creates this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(templates[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemAiSummaryTemplateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    /**
     * It is inner so that bind can read the adapter's selectedTemplate and onItemClick.
     */
    inner class ViewHolder(
        private val binding: ItemAiSummaryTemplateBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(template: AiSummaryTemplateResponse) {
            binding.tvTitle.text = template.title

            // 设置选中状态
            val isSelected = selectedTemplate?.guid == template.guid
            // The selected state is set on both views so that state-based drawables can reflect
            // it.
            binding.root.isSelected = isSelected
            binding.selectIndicator.isSelected = isSelected

            // 设置标签
            val tagContainer = binding.llTags
            // A recycled row still holds the tag views of its previous template, so they are
            // removed first; an empty tag list leaves the container empty.
            tagContainer.removeAllViews()

            // 动态添加标签
            template.tag.forEachIndexed { index, tagText ->
                val textView = TextView(tagContainer.context).apply {
                    text = tagText
                    textSize = 14f
                    // Padding is in raw pixels, while the top margin below is converted from dp.
                    setPadding(24, 12, 24, 12)
                    setBackgroundResource(R.drawable.bg_template_tag)
                    setTextColor(ContextCompat.getColor(this.context, R.color.rec_card_main_text))
                }

                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // 第一个标签没有上边距，后续标签有 10dp 上边距
                    if (index != 0) {
                        // With three tags, the first has no top margin and the second and third
                        // each get 10dp.
                        topMargin = dpToPx(10)
                    }
                }

                tagContainer.addView(textView, layoutParams)
            }

            binding.root.setOnClickListener { onItemClick(template) }
        }
    }
}
