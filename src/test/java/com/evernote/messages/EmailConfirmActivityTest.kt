package com.evernote.messages

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmailConfirmActivityTest {

    @Test
    fun anAccountWithoutATokenClosesTheDialogBeforeShowingIt() {
        // user 42 is stored and made active but holds no auth token, so it is not usable
        signIn()
        // EmailConfirmationUtil opens the dialog for a note share this way
        val intent = Intent(RuntimeEnvironment.getApplication(), EmailConfirmActivity::class.java)
            .putExtra("EXTRA_MODE_SHARE_VIA_EMAIL", 1)
        val activity = Robolectric.buildActivity(EmailConfirmActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
        assertNull(activity.findViewById<View>(R.id.message))
    }
}
