/*
 * Shows one recommended course in a feed list: its title, and, for type 1 courses that have a
 * first picture, a large rounded image plus either a normal label or an ad label. The close button
 * is exposed so that the caller can attach its own handling.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.RecommendCourseItem
import com.evernote.ui.helper.DisplayUtils

class NoteFeedsRecommendCourseHolder(itemHolder: View) : RecyclerView.ViewHolder(itemHolder) {

    private val title: TextView = itemHolder.findViewById(R.id.tv_course_title)
    private val bigImage: ImageView = itemHolder.findViewById(R.id.iv_course_big)
    private val label: TextView = itemHolder.findViewById(R.id.tv_course_label)
    private val adLabel: TextView = itemHolder.findViewById(R.id.tv_ad_label)
    private val closeButton: ImageView = itemHolder.findViewById(R.id.im_curse_close)

    /**
     * Gives the owner the close view for wiring its click handling. This holder sets no listener
     * itself.
     */
    fun getCloseButton(): ImageView {
        return closeButton
    }

    fun bindCourse(item: RecommendCourseItem) {
        title.text = item.curriculumTitle
        // The big image and labels are only shown when the type is 1 and the first picture is
        // non-null. Otherwise only the image is hidden, and the labels keep whatever visibility a
        // recycled holder last had.
        if (item.type == 1 && item.curriculumPics.firstOrNull() != null) {
            bigImage.visibility = View.VISIBLE
            val imageView = bigImage
            // The gray placeholder shows while loading, and corners are rounded by 4 dp converted
            // to pixels for this screen.
            val options = RequestOptions()
                .placeholder(R.drawable.default_gray_img_radius_4_dp)
                .transform(RoundedCorners(DisplayUtils.dpToPx(imageView.context, 4.0f)))
            Glide.with(imageView)
                .load(item.curriculumPics.first() as String)
                .apply(options)
                .into(imageView)
            if (item.isAd) {
                // INVISIBLE keeps the label's space in the layout, while the ad label is shown in
                // its place.
                label.visibility = View.INVISIBLE
                adLabel.visibility = View.VISIBLE
            } else {
                label.visibility = View.VISIBLE
                adLabel.visibility = View.GONE
            }
        } else {
            bigImage.visibility = View.GONE
        }
    }
}
