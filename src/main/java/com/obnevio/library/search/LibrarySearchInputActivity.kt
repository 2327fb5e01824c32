/*
 * Hosts LibrarySearchInputFragment, the search screen that only returns typed text. Like
 * LibrarySearchActivity, it is pin lockable and stays portrait except on API 26.
 */
package com.obnevio.library.search

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class LibrarySearchInputActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment = LibrarySearchInputFragment()

    override fun isPinLockable() = true

    override fun getGAName() = "LibrarySearchInputActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
