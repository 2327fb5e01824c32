/*
 * Hosts the workspace list screen: the activity supplies its layout and a WorkspacesListFragment,
 * and on creation attaches a SkittlesManager to the base layout container. That single manager is
 * stored and handed back to any child fragment that asks for a controller, whatever fragment is
 * passed, and onDestroy releases it after the superclass teardown.
 */
package com.evernote.ui.workspace.list

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.ui.skittles.SkittlesHost
import com.obnevio.R

class WorkspaceListActivity : EvernoteFragmentActivity(), SkittlesHost {

    /**
     * Assigned only in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSkittles: SkittlesController

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_max_width
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        return WorkspacesListFragment()
    }

    override fun getSkittlesController(childFragment: EvernoteFragment?): SkittlesController {
        return this.mSkittles
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = findViewById<ViewGroup>(R.id.base_activity_layout)

        SkittlesManager().let {
            it.attachTo(this, container)
            mSkittles = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSkittles.onDestroy()
    }
}
