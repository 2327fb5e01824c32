/*
 * Shows a selectable placeholder item with a selection overlay and a VIP badge. Child views are
 * looked up once and then reused from a map.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obnevio.R

class EmptyMaterialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    init {
        inflate(context, R.layout.preview_long_image_no_material_item, this)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        (findViewCached(R.id.selected_view) as FrameLayout).visibility = if (selected) View.VISIBLE else View.GONE
    }

    fun setVipBadge(hide: Boolean) {
        (findViewCached(R.id.vip_badge) as ImageView).visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Returns the cached view if there is one, otherwise looks it up and caches it. A lookup that
     * finds nothing is not cached, so it is repeated on every call.
     */
    fun findViewCached(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.apply {
            viewCache[viewId] = this
        }
    }
}
