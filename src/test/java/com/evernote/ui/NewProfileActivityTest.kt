package com.evernote.ui

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewProfileActivityTest {

    @Test
    fun theNameTypedInTheEditorShowsInTheHeader() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // HomePageActivity opens the profile editor from the avatar with the account in the intent
        val intent = Intent(RuntimeEnvironment.getApplication(), NewProfileActivity::class.java)
        accounts.putAccountInIntent(intent, account)
        val activity = Robolectric.buildActivity(NewProfileActivity::class.java, intent).create().get()

        activity.findViewById<EditText>(R.id.full_name_edit).setText("Ann Lee")
        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.full_name_view).text.toString())
    }
}
