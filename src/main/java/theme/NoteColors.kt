/*
 * Supplies note editor icon colors and holds one shared current color, which stays 0 until
 * setCurrentColor is called. The two icon getters read the flag differently: for true,
 * getIconColor returns fixed green and getIconColorCompat returns the edit bar icon color.
 */
package theme

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.R

object NoteColors {
    private val greenColor = Color.parseColor("#00BF66")
    /**
     * Resolved once, when NoteColors is first used, so the app context must be available by then.
     */
    private var grayColor = Evernote
            .getAppContext()
            .resources
            .getColor(R.color.peltelio_edit_bar_icon)
    private var currentColor = 0

    @JvmStatic
    fun getCurrentColor(): Int {
        return currentColor
    }

    @JvmStatic
    fun setCurrentColor(color: Int) {
        currentColor = color
    }

    @JvmStatic
    fun getIconColor(context: Context, needUpdateStatusBar: Boolean): Int {
        return if (needUpdateStatusBar) {
            greenColor
        } else {
            context.resources.getColor(R.color.peltelio_edit_bar_icon)
        }
    }

    @JvmStatic
    fun getIconColorCompat(context: Context?, needUpdateStatusBar: Boolean): Int {
        return if (needUpdateStatusBar) {
            ContextCompat.getColor(context!!, R.color.peltelio_edit_bar_icon)
        } else {
            ContextCompat.getColor(context!!, R.color.gray_e6)
        }
    }
}
