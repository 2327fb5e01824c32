package com.evernote.ui.rounded

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose content is clipped to a circle ([setOval]) or to a rectangle with rounded
 * corners ([setCornerRadius], in pixels); with neither it draws as a plain image view.
 */
open class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var oval = false
    private var cornerRadius = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                if (oval) {
                    outline.setOval(0, 0, view.width, view.height)
                } else {
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                }
            }
        }
    }

    fun setOval(oval: Boolean) {
        this.oval = oval
        updateClip()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        updateClip()
    }

    private fun updateClip() {
        clipToOutline = oval || cornerRadius > 0f
        invalidateOutline()
    }
}
