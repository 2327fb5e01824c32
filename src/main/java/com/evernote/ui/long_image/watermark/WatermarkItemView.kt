/*
 * A list cell that inflates the watermark item layout into itself. Its setters reach into the
 * inflated children: a selection overlay, a text view for typeface and colour, and a badge image.
 * WatermarkItemBinder sets each of these on every bind.
 */
package com.evernote.ui.long_image.watermark

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obnevio.R

class WatermarkItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    init {
        // Inflating with this as the root attaches the layout's children to this FrameLayout, so
        // the findViewById calls below search that layout.
        inflate(context, R.layout.long_image_preview_watermark_item, this)
        findViewById<CardView>(R.id.card_view).setBackgroundResource(R.drawable.preview_long_image_watermark_bg)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // GONE, rather than INVISIBLE, takes the overlay out of layout while the item is
        // unselected.
        findViewById<FrameLayout>(R.id.selected_view).visibility = if (selected) View.VISIBLE else View.GONE
    }

    fun setTextColor(color: Int) {
        findViewById<TextView>(R.id.text).setTextColor(color)
    }

    fun setTypeFace(typeface: Typeface) {
        findViewById<TextView>(R.id.text).typeface = typeface
    }

    fun setVipBadge(hasBadge: Boolean) {
        findViewById<ImageView>(R.id.vip_badge).visibility = if (hasBadge) View.GONE else View.VISIBLE
    }
}
