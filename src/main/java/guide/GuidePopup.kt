package guide

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.IdRes

/**
 * A guide bubble shown once next to an anchor view. A tap outside the bubble, or on the view
 * given as dismiss view, closes it.
 */
class GuidePopup private constructor(private val window: PopupWindow) {

    fun isShowing(): Boolean = window.isShowing

    fun dismiss() {
        if (window.isShowing) {
            window.dismiss()
        }
    }

    class Builder(private val activity: Activity?) {
        private var anchorView: View? = null
        private var contentView: View? = null
        private var xOffset = 0
        private var yOffset = 0
        @IdRes private var dismissViewId = View.NO_ID

        fun setAnchorView(anchorView: View) = apply { this.anchorView = anchorView }

        fun setContentView(contentView: View) = apply { this.contentView = contentView }

        fun setXOffset(xOffset: Int) = apply { this.xOffset = xOffset }

        fun setYOffset(yOffset: Int) = apply { this.yOffset = yOffset }

        fun setDismissViewId(@IdRes dismissViewId: Int) = apply { this.dismissViewId = dismissViewId }

        /**
         * Shows the bubble below the anchor, moved by the offsets. Returns null, showing nothing,
         * when the activity is gone or the anchor or content is missing.
         */
        fun show(): GuidePopup? {
            val activity = activity ?: return null
            val anchor = anchorView ?: return null
            val content = contentView ?: return null
            if (activity.isFinishing || anchor.windowToken == null) {
                return null
            }
            val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.isOutsideTouchable = true
            val popup = GuidePopup(window)
            if (dismissViewId != View.NO_ID) {
                content.findViewById<View>(dismissViewId)?.setOnClickListener { popup.dismiss() }
            }
            window.showAsDropDown(anchor, xOffset, yOffset)
            return popup
        }
    }
}
