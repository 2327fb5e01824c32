/*
 * Header icon bound to the marker entrance key; a click opens CyriLinHomeActivity with false and
 * tracks nothing.
 */
package com.obnevio.home.view.headericon

import android.view.View
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity

class MarkerEntranceIcon : HeaderIcon(){
    init {
        configKey = "home_marker_entrance_icon"
    }

    override fun onClick(view: View) {
        val context = view.context
        CyriLinHomeActivity.start(context, false)
    }
}
