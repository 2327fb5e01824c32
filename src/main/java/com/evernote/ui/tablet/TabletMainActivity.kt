package com.evernote.ui.tablet

import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * What the screens ask of a tablet main screen that shows its fragments side by side in panes
 * (a list pane and a note pane): how many panes show, which pane's toolbar is the action bar, the
 * note pane taking the full screen, the search field expanded over a pane, and the soft keyboard.
 * In this version the tablet layout is done by MainActivity, so no screen is of this type and the
 * fragments' tablet-pane branches stay unused until one is.
 */
abstract class TabletMainActivity : EvernoteFragmentActivity() {

    /** Whether [fragment]'s pane shows no Up button. */
    abstract fun hidesUpButton(fragment: EvernoteFragment): Boolean

    /** The toolbar that is the action bar now. */
    abstract fun getCurrentToolbar(): Toolbar?

    /** Makes [toolbar] the action bar of the screen. */
    abstract fun applyToolbar(toolbar: Toolbar)

    abstract fun isSearchExpanded(): Boolean

    /** Expands or collapses the search field over [fragment]'s pane. */
    abstract fun setSearchExpanded(fragment: EvernoteFragment, expanded: Boolean)

    /** How many panes show now. */
    abstract fun getPaneCount(): Int

    /** Whether the list and the note pane show side by side. */
    abstract fun isDualPane(): Boolean

    abstract fun isNoteListShown(): Boolean

    /** Whether the note pane shows now. */
    abstract fun isNoteShown(): Boolean

    /** The arrangement of the panes. */
    abstract fun getLayoutMode(): Int

    /** Arranges the panes for [layoutMode] (again). */
    abstract fun setLayoutMode(layoutMode: Int)

    abstract fun isFullScreen(): Boolean

    /** Lets the note pane take the full screen, or gives the other panes back. */
    abstract fun setFullScreen(fullScreen: Boolean)

    abstract fun showSoftKeyboard(show: Boolean)
}
