/*
 * Shows the headphone touch-control introduction screen. It sets the status bar color, inflates
 * the layout and wires the back button to a CardViewClickHandler built with this activity and code
 * 3. It also returns false from isPinLockable.
 */
package com.obnevio.everheadset.ui

import android.os.Bundle
import android.widget.ImageView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.CardViewClickHandler
import com.evernote.util.StatusBarUtils
import com.obnevio.R

class SoldeLioTouchIntroduceActivity : BetterFragmentActivity() {

    companion object {
        const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.activity_ever_headphone_touch_introduce)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(
            CardViewClickHandler(this, 3)
        )
    }

    override fun isPinLockable() = false
}
