package com.evernote.ui.skittles

import com.evernote.ui.EvernoteFragment

/**
 * An activity that shows the new-note button ("skittles") for its fragments.
 */
interface SkittlesHost {
    /** The button shown for [fragment], or null when the fragment has none. */
    fun getSkittlesController(fragment: EvernoteFragment?): SkittlesController?
}
