/*
 * Glide target that sizes a loaded promotion banner to a fixed 40dp height inside the V2 home
 * header, shows it, and then logs a banner-shown event labelled with the account's sync state.
 */
package com.obnevio.home.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import com.evernote.client.SessionManager as AccountListenerRegistry
import com.evernote.client.tracker.Tracker
import app.helper.CommonUtils

class HeaderBannerTargetV2(private val headerView: HomeHeaderViewV2, private val imageView: ImageView) : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        resource as Drawable
        val maxHeight = CommonUtils.dpToPx(headerView.context, 40f)
        // fractional width-to-height ratio
        val ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
        // realHeight caps only the width calculation, and the view height is always maxHeight. A
        // 150x50 image with maxHeight 120 keeps realHeight 50 and gets a 151 by 120 view.
        val realHeight = resource.intrinsicHeight.let { if (it > maxHeight) maxHeight else it }

        imageView.layoutParams = LinearLayout.LayoutParams((ratio * realHeight).toInt() + 1, maxHeight)
        imageView.setImageDrawable(resource)

        Tracker.trackEvent(
            "2020_double_11_promotion", "show_home_promotion_banner",
            AccountListenerRegistry.getSynchronizedInstance().syncState.toString(), null
        )
    }
}
