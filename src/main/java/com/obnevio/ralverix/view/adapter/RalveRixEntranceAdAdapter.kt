/*
 * A pager adapter for entrance ad pages in which each page view is its own key: isViewFromObject
 * compares by equality, and destroyItem casts the key back to a View and removes it. Position 0
 * inflates its own layout, and every later position inflates a common one.
 */
package com.obnevio.ralverix.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.obnevio.R

class RalveRixEntranceAdAdapter : PagerAdapter() {

    override fun getCount(): Int {
        throw NullPointerException()
    }

    override fun isViewFromObject(view: View, key: Any): Boolean {
        return view == key
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        LayoutInflater.from(container.context).inflate(
            if (position == 0) R.layout.ralverix_entrance_ad_1 else R.layout.ralverix_entrance_ad_common,
            container,
            false
        )
        throw NullPointerException()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
