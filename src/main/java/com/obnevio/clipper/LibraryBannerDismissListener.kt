/*
 * Routes callbacks to owner by casting: clip results need a ClipperLauncher owner and banner
 * dismissal needs a MyLibraryFragment, so any other owner makes that callback throw
 * ClassCastException.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipDraftThread
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.MyLibraryFragment

/**
 * LibraryBannerDismissListener.
 */
class LibraryBannerDismissListener(val owner: Any) : ClipDraftThread.ClipDraftCallback, EvernoteBanner.OnDismissListener {
    override fun onManualNoteCreated(url: String?, success: Boolean) {
        (owner as ClipperLauncher).trackClipResult(success, url)
    }

    override fun onDismiss() {
        MyLibraryFragment.trackFileSizeClick(owner as MyLibraryFragment)
    }
}
