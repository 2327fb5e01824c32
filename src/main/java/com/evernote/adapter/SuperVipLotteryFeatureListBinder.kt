/*
 * Shows a lottery section by inflating the lottery layout and passing its container, with the
 * fixed argument 4, to TierLotteryUi on each bind. The bound SuperVipLotteryWrapper is never read,
 * so every such item binds the same way. The container lookup is typed nullable and passed through
 * unchecked.
 */
package com.evernote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import tier.TierLotteryUi
import views.ViewProvider

class SuperVipLotteryFeatureListBinder : me.drakeet.multitype.ItemViewBinder<SuperVipLotteryWrapper, SuperVipLotteryFeatureListBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: SuperVipLotteryWrapper) {
        // The item is not passed on, so its id has no effect on what is shown.
        holder.bindLottery()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            inflater.inflate(
                R.layout.layout_tier_explanation_lottery,
                parent,
                false
            )
        )
    }

    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView),
        ViewProvider {
        override val view: View? get() = containerView
        fun bindLottery() {
            val rootLayout: ConstraintLayout? =
                containerView.findViewById<ConstraintLayout>(R.id.tier_lottery_container)
            TierLotteryUi.bindLotteryView(
                containerView.context,
                rootLayout,
                4
            )
        }
    }

}
