/*
 * ImageView that sizes itself to a loaded drawable, scaling it evenly to fit within a fraction of
 * the screen width and of the screen height minus a reserved amount. setImg loads through Glide
 * into a target that hands the loaded drawable, or the error drawable, to fitDrawable. fitDrawable
 * writes the computed size into the layout params and then sets the drawable. Configuration
 * changes rerun the fit with the new display metrics, using the fraction and reserve read from
 * styled attributes in the constructor.
 */
package com.evernote.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.evernote.task.util.AndroidUtils

/**
 * 根据Drawable宽高进行等比缩放的ImageView
 */
class AutoFitImageView : AppCompatImageView {

    private var screenFraction: Float = 0.8f // 最大宽高百分比:0~1
    private var reservedHeight: Int = 0 //垂直方向保留高度

    /**
     * Takes the smaller of the width and height scales so both fit. Example: screen 1000x2000,
     * reserve 200, fraction 0.8, drawable 500x500: 800/500 = 1.6 against 1440/500 = 2.88 gives
     * 1.6, so 800x800.
     */
    private fun fitDrawable(drawable: Drawable) {
        // 根据设备宽高的百分比以及图片本身的宽高进行等比例缩放
        val ratio = (context.resources.displayMetrics.widthPixels * screenFraction / drawable.intrinsicWidth)
            .coerceAtMost(
                (context.resources.displayMetrics.heightPixels - reservedHeight) * screenFraction / drawable.intrinsicHeight
            )
        layoutParams.apply {
            width = (drawable.intrinsicWidth * ratio).toInt()
            height = (drawable.intrinsicHeight * ratio).toInt()
            // Assigning layoutParams back makes the view lay out again at the new size.
            layoutParams = this
        }
        setImageDrawable(drawable)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // 配置变化后按新的屏幕尺寸重新缩放
        drawable?.let {
            fitDrawable(it)
        }
    }

    /**
     * 图像加载
     */
    fun <T> setImg(res: T?, @DrawableRes errorResourceId: Int? = null) {
        // A null res does nothing and leaves the current image.
        res?.let {
            // 通过Glide加载Drawable进行宽高的调整
            Glide
                .with(this)
                .load(it).run {
                    // Adds an error drawable only when an id is given; otherwise the request is
                    // used as is.
                    if (errorResourceId != null) error(errorResourceId) else this
                }.into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                    override fun onLoadFailed(drawable: Drawable?) {
                        // This is the error drawable when one was set; when it is null, nothing
                        // changes.
                        drawable?.let {
                            fitDrawable(it)
                        }
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: com.bumptech.glide.request.transition.Transition<in Drawable>?
                    ) {
                        fitDrawable(resource)
                    }

                })
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // 获取自定义属性
        context.obtainStyledAttributes(attrs, AndroidUtils.percentSpaceAttrs).also {
            // Index 1 holds the fraction (default 0.8) and index 0 the reserved height in pixels
            // (default 0), following the order of percentSpaceAttrs.
            screenFraction = it.getFloat(1, 0.8f)
            reservedHeight = it.getDimensionPixelSize(0, 0)
            it.recycle()
        }
    }
}
