package com.obnevio.ai.talk

import android.view.View
import com.obnevio.ai.talk.widget.GestureDrawerLayout

class DrawerListener(private val activity: TalkAIActivity) :
    GestureDrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        TalkAIActivity.getPluginFragment(activity).onDrawerClosed()
    }

    /**
     * Opening notifies and refreshes the plugin fragment; closing only notifies it.
     */
    override fun onDrawerOpened(drawerView: View) {
        TalkAIActivity.getPluginFragment(activity).onDrawerOpened()
        TalkAIActivity.getPluginFragment(activity).refreshOnOpen()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Content moves left by the revealed drawer width: a 300px drawer at offset 0.5 gives
        // translationX -150.
        val moveFactor = drawerView.width * slideOffset
        TalkAIActivity.getBinding(activity)?.contentLayout?.let { viewGroup ->
            viewGroup.translationX = -moveFactor
        }
    }
}
