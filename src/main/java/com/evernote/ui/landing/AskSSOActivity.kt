package com.evernote.ui.landing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.ui.SSOLegacyWebActivity
import com.obnevio.R
import logging2.Logger2

/**
 * Opened when the service answers that the account must sign in through its business's single sign-on (the pin
 * lock's re-authentication, login status 5). It says so and offers the SSO sign-in page (SSOLegacyWebActivity);
 * the page's result becomes this screen's, and backing out (or cancel) closes it unsigned.
 */
class AskSSOActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.sso_prompt_title)
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(this).apply { setText(R.string.sso_authentication_required) })
        root.addView(Button(this).apply {
            setText(R.string.sign_in)
            setOnClickListener { openSsoSignIn() }
        })
        root.addView(Button(this).apply {
            setText(android.R.string.cancel)
            setOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }
        })
        setContentView(root)
    }

    private fun openSsoSignIn() {
        val intent = Intent(this, SSOLegacyWebActivity::class.java)
        intent.putExtra("SOURCE_KEY", "AskSSOActivity")
        startActivityForResult(intent, REQUEST_SSO)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SSO) return
        LOG.info("SSO sign-in finished with result $resultCode")
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
        // Otherwise the user stays here, to try again or cancel.
    }

    companion object {
        private val LOG = Logger2.forClass(AskSSOActivity::class.java)
        private const val REQUEST_SSO = 1
    }
}
