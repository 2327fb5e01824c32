package screen

import android.content.Context
import android.content.res.Configuration
import com.evernote.util.TabletUtils

/**
 * Screen shape checks. "Landscape" is the orientation of the configuration; "multi-window
 * landscape" is the shape of the window itself, which in split screen can be wide while the
 * device stands upright.
 */
object ScreenUtils {

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The tablet layout with the tab bar at the side: a tablet or large screen in a wide window. */
    @JvmStatic
    fun isLandscapeLayout(context: Context): Boolean =
        (TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isMultiWindowLandScape()

    /** Width of the display in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

fun isLandscape(context: Context): Boolean = ScreenUtils.isLandscape(context)

/** True when the window (not the device) is wider than high. */
fun Context.isMultiWindowLandScape(): Boolean {
    val configuration = resources.configuration
    return configuration.screenWidthDp > configuration.screenHeightDp
}
