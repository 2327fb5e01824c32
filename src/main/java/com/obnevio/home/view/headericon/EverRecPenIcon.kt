package com.obnevio.home.view.headericon

import android.view.View
import com.obnevio.calrazo.helper.CalraZoLauncher

class EverRecPenIcon : HeaderIcon() {

    init {
        configKey = "home_everrec_pen_cover_icon"
    }

    override fun onClick(view: View) {
        // Launches with the account of this item.
        CalraZoLauncher.launchCalraZo(view.context,account)
    }
}
