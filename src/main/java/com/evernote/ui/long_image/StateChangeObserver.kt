/*
 * The type chosen at construction decides which class the target is cast to and which handler gets
 * the value. Most branches call a handler on the target. Type 2 shows the message as a notice
 * through the fragment's activity. The default branch toggles the red dot on the mine screen.
 */
package com.evernote.ui.long_image

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evernote.ui.long_image.watermark.WatermarkItem
import com.obnevio.R
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.mine.fragment.MineFragment
import notice.NoticeHelper

class StateChangeObserver(val target: Any, val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                LongImagePreviewActivity.onWatermarkChanged(target as LongImagePreviewActivity, (value as WatermarkItem))
            }
            1 -> {
                BindMobileAIPreviewGuideFragment.onErrorMessageChanged(target as BindMobileAIPreviewGuideFragment, (value as String))
            }
            2 -> {
                val fragment = target as BindMobileFragment
                val message = value as String?
                val activity = fragment.activity
                // A detached fragment has a null activity, and the message is then dropped.
                if (activity != null) {
                    NoticeHelper.show(activity, message)
                }
            }
            3 -> {
                EMExcerptRemoveFragment.onRemoveStateChanged(target as EMExcerptRemoveFragment, (value as Int?))
            }
            4 -> {
                // This branch expects a Byte value; a boxed Int would fail the cast.
                CalraZoDetailMenu.onIndicatorChanged(target as CalraZoDetailMenu, (value as Byte))
            }
            else -> {
                val fragment = target as MineFragment
                // Shows the red dot only while the flag is set
                if (value as Boolean) {
                    // The fragment's view must exist when the value arrives, because view!! throws
                    // otherwise.
                    fragment.view!!.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                } else {
                    fragment.view!!.findViewById<ImageView>(R.id.dot).visibility = View.GONE
                }
            }
        }
    }
}
