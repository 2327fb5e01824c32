package com.evernote.note.composer

import android.os.Bundle
import android.view.WindowManager

/**
 * The note editor in a full-screen window (no status bar). Notes it hands to a viewer open in the
 * viewer's full-screen variant on a tablet (see NewNoteActivity.onCreate).
 */
open class FullScreenNoteActivity : NewNoteActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }
}
