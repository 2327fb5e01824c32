/*
 * A one-shot layout listener that aligns the toolbar title with the homepage label. After the
 * first global layout it unregisters itself, reads the label's x on screen, and sets the title's
 * end margin to the screen width minus that x.
 */
package com.obnevio.mine.fragment

import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.obnevio.R

class ToolbarTitleLayoutListener internal constructor(private val mineFragment: MineFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val yxTitle = mineFragment.findViewCached(R.id.mine_yx_homepage) as TextView
        // The listener removes itself first, so later layout passes do not adjust the margin
        // again.
        yxTitle.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val point = IntArray(2)
        yxTitle.getLocationOnScreen(point)
        //设置toolbar
        val title = mineFragment.findViewCached(R.id.mine_toolbar_title) as TextView
        val layoutparams = title.layoutParams as Toolbar.LayoutParams
        // For example, a 1080-pixel-wide screen with the label at x 800 gives an end margin of
        // 280.
        layoutparams.setMarginEnd(Evernote.getInstance().getResources().getDisplayMetrics().widthPixels - point[0])
        title.layoutParams = layoutparams
    }

}
