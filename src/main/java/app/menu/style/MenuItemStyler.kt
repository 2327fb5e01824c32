/*
 * Recolours a menu item's title by making it a SpannableString that carries a single foreground
 * colour span.
 */
package app.menu.style

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.annotation.ColorInt

object MenuItemStyler {
    @JvmStatic
    fun setMenuItemColor(menuItem: MenuItem, @ColorInt color: Int) {
        if (menuItem.title !is SpannableString) {
            menuItem.title = SpannableString(menuItem.toString())
        }
        val spannableString = menuItem.title as SpannableString
        // Every existing span of any type is stripped first, so only the new colour covers the
        // whole text.
        val spans = spannableString.getSpans(0, spannableString.length, Any::class.java)
        for (span in spans) {
            spannableString.removeSpan(span)
        }
        spannableString.setSpan(ForegroundColorSpan(color), 0, spannableString.length, 0)
    }
}
