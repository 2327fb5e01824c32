package com.evernote.ui

import android.os.Bundle
import com.evernote.util.AccountUtils

/**
 * Screen of the note-picker action (com.obnevio.action.NOTE_PICKER, handed on by URIBrokerActivity
 * with IS_PICKER_MODE and the caller's result forwarded): lists the notes the request asks for and
 * returns the picked one.
 */
class EvernoteNotePickerActivity : EvernoteFragmentActivity() {

    /** Shows the account's notebooks or notes, so it stays behind the PIN lock. */
    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment {
        // The request's extras (filter, IS_PICKER_MODE) with this screen's account go to the list.
        val args: Bundle? = AccountUtils.accountManager().putAccountExtra(intent.extras, account)
        return NoteListPickerFragment().also {
            if (args != null) {
                it.arguments = args
            }
        }
    }
}
