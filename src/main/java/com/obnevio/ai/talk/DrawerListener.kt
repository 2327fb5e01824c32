package com.obnevio.ai.talk

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout as GestureDrawerLayout

class DrawerListener(private val activity: TalkAIActivity) :
    GestureDrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        activity.getPluginFragment().resetPlugins()
    }

    /**
     * Opening shows the plugin guide once and reloads the plugin fragment; closing drops its unsaved
 * switches.
     */
    override fun onDrawerOpened(drawerView: View) {
        activity.getPluginFragment().showGuideIfNeed()
        activity.getPluginFragment().reloadData()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Content moves left by the revealed drawer width: a 300px drawer at offset 0.5 gives
        // translationX -150.
        val moveFactor = drawerView.width * slideOffset
        // The drawer layout's first child is its content view.
        activity.getBinding()?.drawerLayout?.getChildAt(0)?.let { viewGroup ->
            viewGroup.translationX = -moveFactor
        }
    }
}
