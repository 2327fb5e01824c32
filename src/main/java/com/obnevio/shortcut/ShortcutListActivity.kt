/*
 * Hosts the shortcut list screen: it builds a ShortcutListFragment carrying the current account in
 * its arguments, supplies the layout that holds it, and marks itself as subject to the PIN lock.
 */
package com.obnevio.shortcut

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.obnevio.R

class ShortcutListActivity : EvernoteFragmentActivity() {
    public override fun createFragment(): EvernoteFragment {
        // Pass the current account to the fragment through its arguments
        val bundle = AccountUtils.accountManager().putAccountExtra(Bundle(), account)
        val shortcutListFragment = ShortcutListFragment()
        // If adding the account extra produced no bundle, the fragment is returned without
        // arguments.
        if (bundle != null) {
            shortcutListFragment.arguments = bundle
        }
        return shortcutListFragment
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_shortcut
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
