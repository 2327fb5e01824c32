package com.evernote.ui.long_image.theme

/**
 * Forwards a tapped item to the fragment's selection.
 */
internal class ThemeSelectorSelectHandler(private val fragment: ThemeSelectorFragment) : (ThemeItem) -> Unit {
    override fun invoke(it: ThemeItem) {
        fragment.selectTheme(it)
    }
}
