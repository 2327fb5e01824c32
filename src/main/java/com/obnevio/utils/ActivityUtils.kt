package com.obnevio.utils

import android.app.Activity
import android.graphics.Color
import com.evernote.util.StatusBarUtils

/**
 * Screen helpers of the com.obnevio screens.
 */
object ActivityUtils {

    /**
     * Colours the status bar with [color] under a black overlay of [statusBarAlpha] (0 to 255):
     * 0 keeps the colour as it is, 255 makes it black. For example, white with 112 gives a
     * grey (0xFF8F8F8F).
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int, statusBarAlpha: Int) {
        StatusBarUtils.setStatusBarColor(activity, darken(color, statusBarAlpha))
    }

    /**
     * The window setup of the light, full-page screens (the EverHub pages): a white status bar, whose
     * icons then turn dark.
     */
    @JvmStatic
    fun initActivity(activity: Activity) {
        setStatusBarColor(activity, Color.WHITE, 0)
    }

    private fun darken(color: Int, alpha: Int): Int {
        if (alpha == 0) {
            return color
        }
        val keep = 1 - alpha / 255f
        val red = (Color.red(color) * keep + 0.5f).toInt()
        val green = (Color.green(color) * keep + 0.5f).toInt()
        val blue = (Color.blue(color) * keep + 0.5f).toInt()
        return Color.rgb(red, green, blue)
    }
}
