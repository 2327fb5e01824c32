/*
 * Loads the marketing promotion off the UI thread and shows it on the Mine page. invoke runs
 * inside an Anko async block. It fetches the card for the fragment's account, and returns without
 * touching any view when the fetch yields null. Otherwise it hops to the UI thread. There, a
 * detached fragment or a missing icon or title view stops the update. Otherwise the icon and the
 * title are each hidden when empty and shown when not.
 */
package com.obnevio.mine.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obnevio.R
import app.marketing.PromotionManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PromotionLoadLambda(val mineFragment: MineFragment) : (AnkoAsyncContext<MineFragment>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<MineFragment>) {
        // The fetch runs on the async block's thread. On null, the views keep whatever state they
        // had before.
        val marketingPromotionActivityReturn = PromotionManager.fetchMarketingCard(mineFragment.getAccount()) ?: return
        it.uiThread(object : (MineFragment) -> Unit {
            override fun invoke(it: MineFragment) {
                // This is checked on the UI thread because the fragment can detach between the
                // fetch and this callback.
                if (mineFragment.isDetached) {
                    return
                }
                // The nullable cast lets a missing view through as null, which skips the update
                // below.
                val marketImage = mineFragment.findViewCached(R.id.promotion_icon) as ImageView?
                val marketTitle = mineFragment.findViewCached(R.id.promotion_title) as TextView?

                if (marketImage != null && marketTitle != null) {
                    if (TextUtils.isEmpty(marketingPromotionActivityReturn.x2icon)) {
                        marketImage.visibility = View.GONE
                    } else {
                        marketImage.visibility = View.VISIBLE
                        // Glide.with(view) ties the image load to that view's lifecycle.
                        Glide.with(marketImage).load(marketingPromotionActivityReturn.x2icon).into(marketImage)
                    }
                    if (TextUtils.isEmpty(marketingPromotionActivityReturn.text)) {
                        marketTitle.visibility = View.GONE
                    } else {
                        marketTitle.visibility = View.VISIBLE
                        marketTitle.text = marketingPromotionActivityReturn.text
                    }
                }
            }
        })
    }
}
