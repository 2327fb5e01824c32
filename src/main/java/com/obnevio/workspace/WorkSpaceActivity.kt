/*
 * Shows the workspace list: onCreate inflates the layout, creates the list fragment, sets the
 * account bundle as its arguments and adds it. Tapping the action-bar home icon finishes the
 * activity.
 */
package com.obnevio.workspace

import android.os.Bundle
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity

class WorkSpaceActivity : BaseActivity() {

    private var listFragment: WorkspacesListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)

        if (listFragment == null) {
            listFragment = WorkspacesListFragment()
        }
        // The arguments are set before addFragment, so they are already in place when the fragment
        // is attached.
        val args = AccountUtils.accountManager().putAccount(Bundle(), account)
        listFragment!!.arguments = args

        addFragment(listFragment!!)
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

}
