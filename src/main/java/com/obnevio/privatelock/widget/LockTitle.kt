/*
 * Builds a title bar from an inflated layout with a back icon, a title text and an OK text, and
 * forwards their clicks to one LockTitleCallback. Back clicks always reach the callback. OK clicks
 * reach it only after setStatus(true), which also turns the OK text green; setStatus(false) greys
 * it and blocks the clicks again. XML attributes can replace the back icon, set the title and hide
 * the OK text.
 */
package com.obnevio.privatelock.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import kotlinx.android.synthetic.main.layout_lock_title.*

class LockTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lock_title, this)
        iv_lock_title_back.setOnClickListener {
            onBackClick(it)
        }
        tv_lock_title_ok.setOnClickListener {
            onOkClick(it)
        }


        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.LockTitle)
            // Styleable index 2 is the back icon and falls back to the close icon; index 0 is the
            // title, and index 1 hides the OK text when true.
            val backImgRes = ta.getResourceId(2, R.drawable.icon_lock_title_close)
            val titleStr = ta.getString(0)
            val okInvisible = ta.getBoolean(1, false)
            ta.recycle()
            iv_lock_title_back.setImageResource(backImgRes)
            // An absent or empty title leaves the layout's own title text in place.
            if (!(titleStr == null || titleStr.isEmpty())) {
                tv_lock_title.text = titleStr
            }

            tv_lock_title_ok.visibility = if (okInvisible) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun onBackClick(view: View) {
        lockTitleCallback?.onBackClicked()
    }

    companion object {
        /** The back icon's click, for dispatchers that hold the title. */
        @JvmStatic
        fun onBackClick(title: LockTitle, view: View) = title.onBackClick(view)

        /** The OK text's click (ignored until setStatus(true)). */
        @JvmStatic
        fun onTitleCompleted(title: LockTitle, view: View) = title.onOkClick(view)
    }

    private fun onOkClick(view: View) {
        // okStatus starts false, so OK clicks are dropped until setStatus(true) is called.
        if (okStatus) {
            lockTitleCallback?.onOkClicked()
        }
    }

    private var lockTitleCallback: LockTitleCallback? = null

    fun setLockTitleCallback(callback: LockTitleCallback?) {
        this.lockTitleCallback = callback
    }

    interface LockTitleCallback {
        fun onBackClicked()

        fun onOkClicked()
    }

    private var okStatus: Boolean = false

    fun setStatus(status: Boolean) {
        okStatus = status
        val okView = tv_lock_title_ok
        // Recolors only when the OK view is found; the gate above changes either way.
        if (okView != null) {
            okView.setTextColor(
                context.resources.getColor(
                    if (status) {
                        R.color.redesign_color_green
                    } else {
                        R.color.gray_a6
                    }
                )
            )
        }
    }

    fun setTitle(title: String) {
        tv_lock_title.text = title
    }
}
