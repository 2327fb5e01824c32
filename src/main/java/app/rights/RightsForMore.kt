/*
 * Holds an arrow tint colour, a URL, and string and colour resources for the h5 title, back
 * button, toolbar and status bar.
 */
package app.rights

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

data class RightsForMore(
    @ColorRes val bottomArrowTintColor: Int,
    val rightsUrl: String,
    @StringRes val h5Title: Int,
    @ColorRes val h5BackBtnColor: Int,
    @ColorRes val h5TitleTextColor: Int,
    @ColorRes val h5ToolbarBgColor: Int,
    @ColorRes val h5StatusBarColor: Int
)
