/*
 * Hosts RedesignEverHubHomeFragment as its only fragment and reports isPinLockable as false.
 */
package com.obnevio.discoveryinxiang

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class EverHubHomeActivity : EvernoteFragmentActivity() {
    override fun isPinLockable() = false
    override fun createFragment(): EvernoteFragment = RedesignEverHubHomeFragment()
}
