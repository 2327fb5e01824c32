/*
 * Binds a TitleBean to a section header row by setting its title and description TextViews from
 * the bean's two string resource ids. Both lookups use a non-null assertion. A layout without
 * tv_title or tv_desc therefore throws NullPointerException on bind instead of skipping the view.
 */
package com.evernote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import views.ViewProvider

class SuperVipFeatureTitleBinder :
    me.drakeet.multitype.ItemViewBinder<TitleBean, SuperVipFeatureTitleBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, title: TitleBean) {
        holder.bindTitle(title)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_super_vip_feature_title, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView),
        ViewProvider {
        override val view: View? get() = containerView
        fun bindTitle(title: TitleBean) {
            containerView.findViewById<TextView>(R.id.tv_title)!!.apply {
                setText(title.titleRes)
            }
            containerView.findViewById<TextView>(R.id.tv_desc)!!.apply {
                setText(title.desc)
            }
        }
    }

}
