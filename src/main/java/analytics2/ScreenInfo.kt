package analytics2

import android.content.res.Resources

/**
 * Adds the screen the app runs on to an analytics event's properties: its size in pixels and its
 * density.
 */
object ScreenInfo {

    @JvmStatic
    fun addScreenInfo(props: MutableMap<String, String>, resources: Resources) {
        val metrics = resources.displayMetrics
        props["screen_width"] = metrics.widthPixels.toString()
        props["screen_height"] = metrics.heightPixels.toString()
        props["screen_density"] = metrics.densityDpi.toString()
    }
}
