package com.evernote.ui

import android.app.Activity
import android.os.Bundle
import logging2.Logger2

/**
 * The business (BoB) single sign-on web page, opened for result (request 1204) by the landing screen and its BoB
 * page when the service answers that the identity signs in through its company's SSO; the intent carries "username",
 * the credential extras and EXTRA_SERVICE_HOST. The sign-in service can't be had here: the page answers as not
 * signed in (RESULT_CANCELED, no data) and closes, so the landing goes on as when the user backs out of it.
 */
class SSOBobActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOG.info("BoB SSO sign-in for ${intent.getStringExtra("username")} at ${intent.getStringExtra("EXTRA_SERVICE_HOST")}: not available, not signed in")
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private val LOG = Logger2.forClass(SSOBobActivity::class.java)
    }
}
