package com.evernote.ui

import android.app.Activity
import android.os.Bundle
import logging2.Logger2

/**
 * The business single sign-on web page, opened with SOURCE_KEY naming the screen that asked for it (the note list's
 * and the notebook list's SSO buttons, StandardDialogActivity for its REQUEST_SSO result). The sign-in service can't
 * be had here: the page answers as not signed in (RESULT_CANCELED) and closes, so its callers go on as when the user
 * backs out of it.
 */
class SSOLegacyWebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOG.info("SSO sign-in asked by ${intent.getStringExtra("SOURCE_KEY")}: not available, not signed in")
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private val LOG = Logger2.forClass(SSOLegacyWebActivity::class.java)
    }
}
