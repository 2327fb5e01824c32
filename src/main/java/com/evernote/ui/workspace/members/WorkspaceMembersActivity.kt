/*
 * Hosts the workspace member list. The fragment it creates gets this activity's intent extras as
 * its arguments. onCreate makes the layout's toolbar the action bar, with a title and the up
 * affordance shown.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import java.util.logging.Logger

class WorkspaceMembersActivity : EvernoteFragmentActivity() {

    lateinit var membersToolbar: Toolbar

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_workspace_members
    }

    override fun getGAName(): String {
        return "WorkspaceMembersActivity"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        val intent = intent
        val workspaceMembersFragment = WorkspaceMembersFragment()
        // The fragment reads the workspace GUID from these arguments in its onCreate and throws if
        // that extra is absent.
        workspaceMembersFragment.arguments = intent.extras

        return workspaceMembersFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        membersToolbar = findViewById(R.id.toolbar)
        membersToolbar.title = getString(R.string.workspace_members)

        setSupportActionBar(membersToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object {
        private val TAG = Logger.getLogger(WorkspaceMembersActivity::class.java.simpleName)
    }
}
