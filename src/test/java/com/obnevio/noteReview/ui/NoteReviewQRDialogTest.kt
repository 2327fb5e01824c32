package com.obnevio.noteReview.ui

import com.evernote.signIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NoteReviewQRDialogTest {

    @Test
    fun turningOnThePublicAccountPushWhileNotFollowingShowsTheFollowQrCode() {
        // the service URL as the login stores it (the QR dialog reads it); the follow-status request has no server here and gives null
        signIn().getAccountInfo().setServiceUrl("https://app.noteapp.example", true)
        // ViewClickDispatcher opens the settings from the review screen with a plain intent
        val activity = Robolectric.buildActivity(NoteReviewSettingActivity::class.java).create().start().get()

        activity.binding.nrsMpSwitch.performClick()
        // the status is fetched again on an IO thread; its answer comes back on the main looper
        repeat(1500) { if (ShadowDialog.getLatestDialog() !is NoteReviewQRDialog) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.toString(), dialog is NoteReviewQRDialog && dialog.isShowing)
        assertFalse(activity.binding.nrsMpSwitch.isChecked)
        activity.viewModelStore.clear()
    }
}
