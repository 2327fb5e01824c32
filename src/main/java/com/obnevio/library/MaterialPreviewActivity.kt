/*
 * Hosts MaterialPreviewFragment in a pin-lockable activity and passes it the launching intent,
 * both as pendingIntent and, through its extras, as the fragment arguments.
 */
package com.obnevio.library

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MaterialPreviewActivity : EvernoteFragmentActivity() {

    override fun getGAName(): String {
        return  "MaterialPreviewActivity"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        val intent = this.intent
        val fragment = MaterialPreviewFragment()
        fragment.pendingIntent = intent
        fragment.arguments = intent.extras
        return fragment
    }

}
