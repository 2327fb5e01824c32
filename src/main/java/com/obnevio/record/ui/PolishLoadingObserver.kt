/*
 * Opens the note when loading turns true; false values are ignored.
 */
package com.obnevio.record.ui

internal class PolishLoadingObserver(private val activity: PolishActivity) :
    (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            activity.openNote()
        }
    }
}
