package com.evernote.sharing

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The sharing screen of a note or notebook (MessageComposerIntent when the profile sharing pages are not used): hosts
 * NewSharingFragment, which reads the composer intent's extras (ExtraAttachmentType, ExtraAttachmentGuid,
 * EXTRA_NOTEBOOK_GUID, ...) as its arguments.
 */
class NewSharingActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return NewSharingFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
