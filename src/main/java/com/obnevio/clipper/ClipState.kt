package com.obnevio.clipper

import com.evernote.clipper.ClipItem

/**
 * One clip session: the note being clipped ([clipInfo]), the store of its intermediate artifacts
 * ([draftManager]) and the token the controller handed out for it.
 */
class ClipState(val clipInfo: ClipItem, val draftManager: ClipDraftManager, val token: Int) {
    /** Set once the session has ended, so that a late callback of the page does not end it twice. */
    @Volatile
    var finished: Boolean = false
}
