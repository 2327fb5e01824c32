package com.evernote.ui.expungeuser.activity

import android.app.AlertDialog
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.evernote.signIn
import com.evernote.ui.expungeuser.vm.ExpungeUserVM
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VerifyExpungeUserActivityExpungeSuccessTest {

    @Test
    fun aSuccessfulDeleteShowsTheSuccessAlertWhoseOkStartsSigningOut() {
        signIn() // ExpungeUserActivity's next button then starts the screen with no extras (VerifyActivityLauncher)
        val activity = Robolectric.buildActivity(VerifyExpungeUserActivity::class.java).create().start().get()
        // the pair ExpungeUserVM.expungeUser posts once the user store accepts the delete (its session has no seam)
        val result = ViewModelProvider(activity).get(ExpungeUserVM::class.java).getExpungeResultWithMessage()
        result.postValue(Pair(true, "expungeUser request sent"))
        ShadowLooper.idleMainLooper()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.expunge_user_success),
            alert.findViewById<TextView>(android.R.id.message).text.toString())

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // OK: the "signing out" spinner, then signOut()
        ShadowLooper.idleMainLooper()
        val spinner = ShadowDialog.getLatestDialog()
        assertEquals(listOf(false, true), listOf(alert.isShowing, spinner.isShowing))
        assertEquals(activity.getString(R.string.signing_out),
            spinner.findViewById<TextView>(R.id.tv_loading_message).text.toString())
    }
}
