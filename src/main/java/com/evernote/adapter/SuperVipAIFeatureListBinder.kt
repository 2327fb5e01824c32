/*
 * Binds a SuperVipAiWrapper into an expandable list of AI feature rows that the layout already
 * holds. The header gets a fixed string. Each row of the ExpandLinearLayout is filled by position
 * from the wrapper's aiFeatures list. The list's visible child count is then set to three. The
 * expand button gets an ActionClickListener of kind 0, which toggles the list and rotates the
 * button.
 */
package com.evernote.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.tiers.view.ExpandLinearLayout
import com.obnevio.R
import tier.AiWrapperHelper
import tier.SuperVipAiWrapper
import views.ViewProvider

class SuperVipAIFeatureListBinder :
    me.drakeet.multitype.ItemViewBinder<SuperVipAiWrapper, SuperVipAIFeatureListBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, feature: SuperVipAiWrapper) {
        holder.bindFeature(feature)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            inflater.inflate(
                R.layout.layout_tier_explanation_ai_features_super,
                parent,
                false
            )
        )
    }

    inner class ItemHolder(private val containerView: View) :
        RecyclerView.ViewHolder(containerView), ViewProvider {
        override val view: View? get() = containerView
        fun bindFeature(feature: SuperVipAiWrapper) {
            containerView.findViewById<AppCompatTextView>(R.id.tier_ai_features_header_desc).text =
                containerView.context.getString(R.string.tier_ai_features_title_numbers_super)
            val expandLayout = containerView.findViewById<ExpandLinearLayout>(R.id.tier_ai_feature_list)
            val expandButton = containerView.findViewById<AppCompatImageView>(R.id.tier_ai_feature_btn_expand)
            val context: Context = containerView.context
            // The loop runs over the layout's rows, not over the features. With 5 rows and 3
            // features, rows 3 and 4 are left as they were. Features past the last row are not
            // shown.
            for (i in 0 until expandLayout.childCount) {
                // A null aiFeatures counts as zero, so item is null for every row and no row is
                // filled.
                val itemCount = feature.aiFeatures?.size ?: 0
                val item =
                    if (itemCount > 0 && i < itemCount) feature.aiFeatures?.get(i) else null
                item?.let {
                    val child: View = expandLayout.getChildAt(i)
                    val icon =
                        child.findViewById<AppCompatImageView>(R.id.ic_tier_ai_feature_item_icon)
                    val title =
                        child.findViewById<AppCompatTextView>(R.id.ic_tier_ai_feature_item_title)
                    val subtitle =
                        child.findViewById<AppCompatTextView>(R.id.ic_tier_ai_feature_item_subtitle)
                    icon.setImageResource(item.iconRes)
                    title.text = AiWrapperHelper.buildFeatureTitle(
                        context,
                        item.featureTitleRes,
                        item.featureTitleParamRes
                    )
                    subtitle.text = context.getString(item.featureDescRes)
                }
            }
            // This is called on every bind with 3, after the rows are filled. The requestLayout
            // call that follows schedules a new layout pass.
            expandLayout.setVisibleChildCount(3)
            expandLayout.requestLayout()
            // Each bind sets a new listener, which replaces the one from any earlier bind of this
            // recycled holder.
            expandButton.setOnClickListener(
                ActionClickListener(
                    expandLayout,
                    expandButton,
                    0
                )
            )
        }

    }
}
