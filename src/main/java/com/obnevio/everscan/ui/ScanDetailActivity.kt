/*
 * Hosts a ScanDetailFragment through the base activity's createFragment hook, without arguments.
 * After base setup it sets the status bar to the yxcommon_day_ffffff colour and opts out of PIN
 * locking.
 */
package com.obnevio.everscan.ui

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R

class ScanDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return ScanDetailFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
