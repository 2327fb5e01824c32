package com.evernote.ui.workspace.create

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import com.evernote.android.font.TextDrawable
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CreateWorkspaceActivityTest {

    @Test
    fun thePhoneScreenHostsTheCreateSpaceFormBehindACloseGlyph() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does
        signIn()
        // WorkspacesListFragment opens this class on phones with a plain intent
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateWorkspaceActivity::class.java)
        val activity = Robolectric.buildActivity(CreateWorkspaceActivity::class.java, intent).create().start().get()

        // the toolbar's navigation button shows the font glyph "x" instead of the default up arrow
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon is TextDrawable)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is CreateWorkspaceFragment)
    }
}
