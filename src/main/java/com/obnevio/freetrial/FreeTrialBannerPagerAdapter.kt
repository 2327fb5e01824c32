/*
 * Feeds a ViewPager one full-size ImageView per page, loading each image from a list of banner
 * strings through AvatarLoader. Page positions run far past the list and wrap onto it by modulo.
 * setBanners swaps the list and tells the pager to refresh.
 */
package com.obnevio.freetrial

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import imaging.AvatarLoader

class FreeTrialBannerPagerAdapter : PagerAdapter() {

    private var banners: List<String> = emptyList()

    private val layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    // a fixed large page count lets the pager loop over the banners
    override fun getCount(): Int {
        // Returning 0 for an empty list keeps instantiateItem from taking a modulo by zero.
        return if (banners.isEmpty()) 0 else 1000
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        // Wraps the page index onto the list: with 3 banners, page 500 shows banners[2].
        val realPosition = position % banners.size
        AvatarLoader.load(imageView, banners[realPosition], 4)
        container.addView(imageView, layoutParams)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    fun getBannerCount(): Int {
        return banners.size
    }

    /**
     * Replaces the whole list; the pager then re-reads getCount.
     */
    fun setBanners(banners: List<String>) {
        this.banners = banners
        notifyDataSetChanged()
    }

}
