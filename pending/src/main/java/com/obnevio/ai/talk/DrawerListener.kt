package com.obnevio.ai.talk

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout as GestureDrawerLayout

class DrawerListener(private val activity: TalkAIActivity) :
    GestureDrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        activity.getPluginFragment().onDrawerClosed()
    }

    /**
     * Opening notifies and refreshes the plugin fragment; closing only notifies it.
     */
    override fun onDrawerOpened(drawerView: View) {
        activity.getPluginFragment().onDrawerOpened()
        activity.getPluginFragment().refreshOnOpen()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Content moves left by the revealed drawer width: a 300px drawer at offset 0.5 gives
        // translationX -150.
        val moveFactor = drawerView.width * slideOffset
        activity.getBinding()?.contentLayout?.let { viewGroup ->
            viewGroup.translationX = -moveFactor
        }
    }
}
