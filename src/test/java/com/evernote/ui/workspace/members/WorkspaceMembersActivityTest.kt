package com.evernote.ui.workspace.members

import androidx.appcompat.widget.Toolbar
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkspaceMembersActivityTest {

    @Test
    fun itTitlesItsToolbarWithTheMembersTitle() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // the space's members row opens the screen through the workspace DAO's intent
        val intent = account.workspaceDao().createIntent("space-1")
        val activity = Robolectric.buildActivity(WorkspaceMembersActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.workspace_members), activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
    }
}
