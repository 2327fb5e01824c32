/*
 * Hosts a MaterialDetailFragment and hands it both the launching intent and that intent's extras
 * as arguments.
 */
package com.obnevio.library

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MaterialDetailActivity : EvernoteFragmentActivity() {
    override fun getGAName(): String {
        return "MaterialDetailActivity"
    }

    override fun createFragment(): EvernoteFragment {
        val oldIntent: Intent = intent
        val fragment = MaterialDetailFragment()
        // The fragment's companion object is the receiver here, so setFragmentIntent is resolved
        // in that scope.
        with(MaterialDetailFragment) { fragment.setFragmentIntent(oldIntent) }
        fragment.arguments = oldIntent.extras
        return fragment
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
