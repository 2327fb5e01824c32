/*
 * Forwards a theme selection to the fragment and ignores the selected flag.
 */
package com.evernote.ui.long_image.theme

internal class ThemeSelectorThemeHandler(private val fragment: ThemeSelectorFragment) : (ThemeData, Boolean) -> Unit {
    override fun invoke(theme: ThemeData, selected: Boolean) {
        fragment.onThemeSelected(theme)
    }
}
