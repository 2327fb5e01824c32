/*
 * Base for a home header entry. It holds the entry's layout, name and icon resources, the config
 * key it reads, and a background color, and it routes clicks on a bound view to the subclass's
 * onClick. bind takes the color from a resource, attaches the view, and then applies the color
 * when the view is a CardView. Subclasses supply onClick and may override attachTo, bindData,
 * getNameText and getIconDrawable.
 */
package com.obnevio.home.view.headericon

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.obnevio.R
import androidx.cardview.widget.CardView
import org.json.JSONObject

abstract class HeaderIconItem {
    /* view是否是当前页面选中的， */
    var selected: Boolean = false

    /* view对应的数据key */
    var configKey: String? = null

    /* view的可见状态 */
    var visible = true

    /* view的根元素 */
    var view: View? = null
        /**
         * Set only by attachTo, so it stays null until the item is bound.
         */
        private set

    /* view的布局 */
    @LayoutRes
    var layoutRes: Int = R.layout.item_header_icon_layout

    @StringRes
    var nameRes: Int = 0

    /* view对应的图片，默认是supernote图标 */
    @DrawableRes
    var iconRes: Int = R.drawable.icon_home_header_peltelio

    /* 背景颜色 */
    private var backgroundColor = Color.WHITE

    val nameResId get() = nameRes

    /**
     * Looked up again on every access rather than cached.
     */
    val account: Account2 get() = AccountUtils.defaultAccount()

    fun bind(view: View, pageIndex: Int) {
        // Overwrites any color set earlier by loadFromJson before the color is applied.
        backgroundColor = ContextCompat.getColor(view.context, R.color.yxcommon_day_ffffffff)
        attachTo(view, pageIndex)
        if (view is CardView) {
            view.setCardBackgroundColor(backgroundColor)
        }
    }

    open fun bindData(view: View, item: Any?) {

    }

    open fun attachTo(attachedView: View, pageIndex: Int) {
        this.view = attachedView
        attachedView.setOnClickListener { onClick(it) }
    }

    abstract fun onClick(view: View)  // 点击事件

    fun loadFromJson(json: JSONObject) {
        runCatching {
            // A missing key yields an empty string, which parseColor rejects; runCatching drops
            // that error and keeps the previous color.
            backgroundColor = Color.parseColor(json.optString("itemBackgroundColor"))
        }
    }

    open fun getNameText(context: Context): String {
        return context.getString(nameRes)
    }

    open fun getIconDrawable(context: Context): Drawable? {
        val drawable = ContextCompat.getDrawable(context, iconRes)
        // Bounds are set at the drawable's minimum size so it can be drawn without further sizing;
        // a null drawable is returned as is.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    override fun toString(): String {
        return "name = $nameRes ; layoutRes = $layoutRes ; configKey = $configKey"
    }

    companion object {
        /**
         * Shared Glide options: CropTransform runs first, then the corners are rounded to 10dp.
         */
        @JvmStatic
        val ROUNDED_OPTIONS: RequestOptions = RequestOptions.bitmapTransform(
            MultiTransformation(
                CropTransform(),
                RoundedCorners(
                    dpToPx(
                        10
                    )
                )
            )
        )
    }
}
