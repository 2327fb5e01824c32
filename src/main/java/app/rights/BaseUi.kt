/*
 * Shared mutable display settings that the rights UI models extend; resource IDs start at 0, text
 * starts empty, visible starts true and text size starts at 16F.
 */
package app.rights

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Ui元素的基类
 */
open class BaseUi {
    @DrawableRes
    var drawableRes: Int = 0
    @DrawableRes
    var bgRes: Int = 0
    @ColorRes
    var colorRes: Int = 0
    var textSize: Float = 16F
    @StringRes
    var textRes: Int = 0
    var text: String = ""
    var bold: Boolean = false
    @DrawableRes
    var iconRes: Int = 0
    var visible: Boolean = true
    var gravity : Int = 0
}
