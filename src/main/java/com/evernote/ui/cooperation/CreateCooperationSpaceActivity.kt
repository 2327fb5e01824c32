package com.evernote.ui.cooperation

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The screen that creates a co-space (the create button and menu of the co-space list): hosts
 * CreateCooperationSpaceFragment, which closes it once the space is made.
 */
class CreateCooperationSpaceActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return CreateCooperationSpaceFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
