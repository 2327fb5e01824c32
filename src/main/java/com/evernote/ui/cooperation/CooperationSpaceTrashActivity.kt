package com.evernote.ui.cooperation

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The trash of one co-space: hosts CooperationSpaceTrashFragment, which reads the extras co_space_id and
 * co_space_name as its arguments.
 */
class CooperationSpaceTrashActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return CooperationSpaceTrashFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
