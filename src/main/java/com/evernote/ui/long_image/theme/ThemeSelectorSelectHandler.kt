/*
 * Forwards an empty theme item selection to the fragment's onThemeSelected.
 */
package com.evernote.ui.long_image.theme

internal class ThemeSelectorSelectHandler(private val fragment: ThemeSelectorFragment) : (EmptyThemeItem) -> Unit {
    override fun invoke(it: EmptyThemeItem) {
        fragment.onThemeSelected(it)
    }
}
