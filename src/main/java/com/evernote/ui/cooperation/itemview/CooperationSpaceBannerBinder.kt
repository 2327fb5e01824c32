/*
 * Shows a single-text banner in a multitype RecyclerView list and passes its two clicks to a
 * BannerActionListener. onCreateViewHolder inflates the banner row. onBindViewHolder casts the
 * holder to ItemHolder, which fills the text from C2tUtils.getDisplayText and attaches the close
 * and detail listeners.
 */
package com.evernote.ui.cooperation.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.bean.C2tSingleTextBean
import me.drakeet.multitype.ItemViewBinder
import views.ViewProvider

class CooperationSpaceBannerBinder(val bannerActionListener: BannerActionListener) :
    ItemViewBinder<C2tSingleTextBean, RecyclerView.ViewHolder>() {

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cooperation_space_banner_item,
                parent,
                false
            )
        )
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: C2tSingleTextBean) {
        (holder as ItemHolder).bind(item)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ViewProvider {

        override val view: View
            get() = itemView

        fun bind(bean: C2tSingleTextBean) {
            // Both listeners are set again on every bind, so a recycled holder always reports the
            // bean it currently shows. ItemHolder is an inner class so that it can reach
            // bannerActionListener.
            itemView.findViewById<ImageView>(R.id.iv_banner_close)
                .setOnClickListener {
                    bannerActionListener.onCloseClick()
                }
            itemView.findViewById<TextView>(R.id.tv_banner_content).text = C2tUtils.getDisplayText(bean)
            itemView.findViewById<TextView>(R.id.tv_banner_detail)
                .setOnClickListener {
                    // A bean with no link, or with a link whose value is null, sends an empty
                    // string.
                    bannerActionListener.onDetailClick(bean.link?.value.orEmpty())
                }
        }
    }

    interface BannerActionListener {

        fun onCloseClick()

        fun onDetailClick(value: String)

    }
}
