/*
 * Shows a TagsListFragment in a pin-lockable screen and builds its skittles controller on first
 * request. That request creates a SkittlesManager, attaches it to the fragment container and keeps
 * it in delegate; onDestroy tears the manager down. Launches flagged with extra_from_nr_settings
 * get no controller.
 */
package com.obnevio.tags

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.ui.tags.TagsListFragment
import com.evernote.util.AccountUtils
import com.obnevio.R

class TagsListActivity : EvernoteFragmentActivity(), SkittlesHost {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onDestroy() {
        // delegate is still null when getSkittlesController was never called or always returned
        // early, so the safe call then skips teardown.
        delegate?.onDestroy()
        super.onDestroy()
    }

    override fun createFragment(): EvernoteFragment {
        // The fragment works on this screen's account: the intent extras go along with it added.
        return TagsListFragment().apply {
            arguments = AccountUtils
                .accountManager()
                .putAccountExtra(intent.extras, account)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_tags
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getSkittlesController(
        evernoteFragment: EvernoteFragment?
    ): SkittlesController? {
        if (intent.getBooleanExtra("extra_from_nr_settings", false)) {
            return null
        }
        if (delegate == null) {
            val fragmentContainer = findViewById<ViewGroup>(R.id.fragment_container)
            val skittlesManager = SkittlesManager()
            skittlesManager.attachTo(this, fragmentContainer)
            delegate = skittlesManager
        }
        return delegate
    }

    private var delegate: SkittlesController? = null
    override fun onBackPressed() {
        // A false result from validateNrsSelection swallows the back press and keeps the user on
        // this screen.
        if (mMainFragment !is TagsListFragment || (mMainFragment as TagsListFragment).validateNrsSelection()) {
            super.onBackPressed()
        }
    }



}
