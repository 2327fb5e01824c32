/*
 * Hosts a VocabularySearchFragment, tints the status bar on creation, closes on the home icon,
 * opts out of pin lock and passes soft-keyboard visibility changes to mMainFragment.
 */
package com.obnevio.everscan.ui.search

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R

class VocabularySearchActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        return VocabularySearchFragment()
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onSoftKeyboardStateChanged(isVisible: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(isVisible)
        // If mMainFragment is null the change is not passed on; false is returned either way.
        mMainFragment?.onSoftKeyboardStateChanged(isVisible)
        return false
    }
}
