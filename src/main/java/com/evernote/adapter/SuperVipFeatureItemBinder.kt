/*
 * Binds a SuperVipFeatureBean to one feature row. The icon is drawn either as a font glyph in a
 * TextView or as an image, and the other view is hidden. Title and description come from the
 * bean's string ids, with three exceptions. The quota title and quota description are formatted
 * with the PRO upload limit and the PRO note-size limit. The yx_ai title gets a fixed description.
 * A new badge is shown only when the bean asks for one, and its colour depends on the feature
 * channel.
 */
package com.evernote.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ServiceLevel
import com.evernote.AppPreferences
import com.evernote.android.font.EvernoteFont
import com.obnevio.R
import com.obnevio.paywall.model.FeatureInfo
import views.ViewProvider

class SuperVipFeatureItemBinder :
    me.drakeet.multitype.ItemViewBinder<SuperVipFeatureBean, SuperVipFeatureItemBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, feature: SuperVipFeatureBean) {
        holder.bindFeature(feature)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_super_vip_feature, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView),
        ViewProvider {
        override val view: View? get() = containerView
        fun bindFeature(bean: SuperVipFeatureBean) {
            val tvIcon = containerView.findViewById<TextView>(R.id.tv_feature_icon)
            val icIcon = containerView.findViewById<ImageView>(R.id.iv_feature_icon)
            // For font icons, iconRes goes to setText as a string resource, so in that case it
            // must name a string holding the glyph.
            if (bean.isFontIcon) {
                tvIcon.typeface = EvernoteFont.PUCK.getTypeface(containerView.context)
                tvIcon.setText(bean.iconRes)
                icIcon.visibility = View.GONE
                tvIcon.visibility = View.VISIBLE
            } else {
                icIcon.visibility = View.VISIBLE
                tvIcon.visibility = View.GONE
                icIcon.setImageResource(bean.iconRes)
            }
            containerView.findViewById<TextView>(R.id.tv_feature_title)?.apply {
                // Only pro_quota takes a format argument, the PRO upload limit. Every other title
                // id is set as plain text.
                when (bean.featureTitleRes) {
                    R.string.pro_quota -> {
                        text =
                            containerView.context.getString(
                                bean.featureTitleRes,
                                AppPreferences.AccountLimitsCache.formatUploadLimit(ServiceLevel.PRO)
                            )
                    }
                    else -> {
                        setText(bean.featureTitleRes)
                    }
                }
            }
            containerView.findViewById<TextView>(R.id.tv_feature_desc)?.apply {
                when (bean.featureDescRes) {
                    R.string.pro_quota_description -> {
                        text = containerView.context.getString(
                            bean.featureDescRes,
                            AppPreferences.AccountLimitsCache.formatNoteSizeMax(ServiceLevel.PRO)
                        )
                    }
                    else -> {
                        // The yx_ai title replaces whatever featureDescRes holds with the fixed
                        // unlimited text.
                        if (bean.featureTitleRes == R.string.yx_ai) {
                            setText(R.string.yx_un_limit_text)
                        } else {
                            setText(bean.featureDescRes)
                        }
                    }
                }
            }
            containerView.findViewById<TextView>(R.id.tv_feature_new).apply {
                if (bean.isNew) {
                    visibility = View.VISIBLE
                    // The AI channel gets one badge colour. Every other channel, and a null
                    // channel, gets the other.
                    if (bean.featureType != null && bean.featureType == FeatureInfo.FeatureChannel.AI) {
                        this.setTextColor(Color.parseColor("#7861FF"))
                    } else {
                        this.setTextColor(Color.parseColor("#2EBD60"))
                    }
                } else {
                    // Hiding the badge here stops a recycled row from keeping the badge of a row
                    // bound earlier.
                    visibility = View.GONE
                }
            }
        }
    }
}
