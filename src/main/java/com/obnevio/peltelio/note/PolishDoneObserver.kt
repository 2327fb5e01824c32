/*
 * Dismisses the fragment's loading indicator whenever a polish-done event arrives.
 */
package com.obnevio.peltelio.note

internal class PolishDoneObserver(private val fragment: AIMediaNoteFragment) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        fragment.dismissLoading()
    }
}
