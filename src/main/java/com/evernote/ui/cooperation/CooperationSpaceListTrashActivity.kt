package com.evernote.ui.cooperation

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The deleted co-spaces: hosts CooperationSpaceListTrashFragment, which reads the extra CO_SPACE_LIST_SIZE_KEY (the
 * number of spaces) as its argument.
 */
class CooperationSpaceListTrashActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return CooperationSpaceListTrashFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
