/*
 * Declares an activity shell whose only behaviour is opting in to PIN locking.
 */
package com.obnevio.task.task

import com.evernote.ui.EvernoteFragmentActivity

class NewTaskSetUpActivity : EvernoteFragmentActivity() {

    override fun isPinLockable() = true

}
