/*
 * Asks the user to authorize another app, described by the extras this activity was started with,
 * and reports the answer back to that app by broadcast. onCreate reads the extras, fills in the
 * app's name, description and icon, and then checks the account: without a login it starts the
 * login flow, and a non-China account gets a dialog that only closes the screen. Tapping authorize
 * asks the view model for a code for the consumer key; the observer then handles the answer. The
 * broadcast carries result code 0 with a code, 2 for success without one, and 1 for cancel, back
 * or close.
 */
package com.obnevio.ssologin

import com.obnevio.login.LoginHelper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as Logger

class YxSsoLoginActivity : EvernoteActivity() {
    private val viewModel by viewModels<YxSsoViewModel>()
    /**
     * Empty strings stand in until initData reads the extras, so a missing extra leaves its field
     * empty.
     */
    private var consumerKey = ""
    private var appName = ""
    private var appDesc = ""
    private var appIntent: Intent? = null
    private var appPackage = ""
    private var appIcon: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso_login)
        Tracker.trackEvent("sso_login", "show_sso", "sso_Fast_login", null)
        initData()
        initView()
        // A logged-in non-China account cannot authorize here: the authorize button is disabled
        // and the dialog closes the screen.
        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                findViewById<LinearLayout>(R.id.btn_auth).isClickable = false
                showEnDialog()
            }
        } else {
            // Without a login, the login flow is started with this activity's intent.
            LoginHelper.isLoginSatisfied(this, 0, false, intent)
        }
        // Every result posted to mCodeData goes to handleAuthResult while this activity is at
        // least started.
        viewModel.mCodeData.observe(this, Observer { result -> handleAuthResult(result) })
    }

    /** The authorization answer: a success broadcasts the code (2 when there is none) and closes. */
    internal fun handleAuthResult(result: YxSsoViewModel.HttpResult) {
        // Undoes what onAuthClick did, so a failed request can be retried.
        findViewById<LinearLayout>(R.id.btn_auth).isClickable = true
        findViewById<LinearLayout>(R.id.progress_bar).visibility = View.GONE
        if (result.success) {
            val data = result.data
            if (data.isNullOrEmpty()) {
                sendBroadcast("", 2)
            } else {
                sendBroadcast(data, 0)
            }
            finish()
        } else {
            // On failure the screen stays open and nothing is broadcast.
            ToastUtils.show(getString(R.string.auth_login_authorized_fail), 1)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The extras are read again, but initView is not called, so the shown name, description
        // and icon keep their earlier values.
        initData()
    }

    private fun initData() {
        // The first failing read stops the rest, leaving the fields set so far, and is only logged
        // at priority 6.
        runCatching {
            consumerKey = intent.getStringExtra("consumerKey") ?:""
            appName = intent.getStringExtra("appName") ?: ""
            appDesc = intent.getStringExtra("appDesc") ?: ""
            appIntent = intent.getParcelableExtra("appIntent")
            appIntent?.let {
                // appPackage stays empty when appIntent is missing or has no component;
                // sendBroadcast uses it as the target package.
                appPackage = it.component?.packageName ?: ""
            }
            if (intent.extras?.containsKey("appIcon") == true) {
                // The icon arrives as a binder and is read through the ITransportBitmap interface.
                appIcon  = ITransportBitmap.Stub.asInterface(intent.extras?.getBinder("appIcon")).bitmap
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "YxSsoLoginActivity" + " initData error :" + it.message)
            }
        }
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.btn_auth).setOnClickListener { onAuthClick(it) }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClick(it) }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { onBackClick(it) }
        runCatching {
            // The app name is placed into the auth_login_associated string as its format argument.
            findViewById<TextView>(R.id.tv_app_name).text = "${getString(R.string.auth_login_associated, appName)}"
            findViewById<TextView>(R.id.tv_app_desc).text = "$appDesc"
            appIcon?.let { bitmap ->
                findViewById<ImageView>(R.id.iv_logo).setImageBitmap(bitmap)
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "YxSsoLoginActivity" + " initView error :" + it.message)
            }
        }
    }

    internal fun onBackClick(view: View?) {
        onBackPressed()
    }

    /**
     * The close and cancel buttons both route here, so each of them, like back, finishes the
     * screen and broadcasts result code 1 with an empty code.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendBroadcast("", 1)
        Tracker.trackEvent("sso_login", "click_cancel", "sso_Fast_login", null)
    }

    internal fun onAuthClick(view: View) {
        Tracker.trackEvent("sso_login", "click_confirm", "sso_Fast_login", null)
        val account = AccountUtils.accountManager().account
        // An unusable account starts the login flow instead of requesting a code.
        if (!account.isUsable){
            LoginHelper.isLoginSatisfied(this, 0, false, intent)
            return
        }
        // A non-China account returns without a request or any feedback.
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            return
        }
        viewModel.getCode(consumerKey)
        // The button stays disabled, and the progress bar shown, until handleAuthResult runs.
        view.isClickable = false
        findViewById<LinearLayout>(R.id.progress_bar).visibility = View.VISIBLE
    }

    internal fun onCancelClick(view: View?) {
        onBackPressed()
    }

    /**
     * Sends the result on a fixed action with RESULT_DATA, RESULT_CODE and RESULT_PACKAGE extras;
     * any error is logged and not rethrown, so callers go on either way.
     */
    private fun sendBroadcast(code: String, result: Int) {
        runCatching {
            val intent = Intent("com.obnevio.broadcast_action.sso_login_result")
            intent.apply {
                // only the app that asked (the package of its appIntent) gets the result
                setPackage(appPackage)
                putExtra("RESULT_DATA", code)
                putExtra("RESULT_CODE", result)
                putExtra("RESULT_PACKAGE", appPackage)
            }
            sendBroadcast(intent)
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "YxSsoLoginActivity" + " sendBroadcast error :" + it.message)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out, and that closes
     * the activity.
     */
    private fun showEnDialog(){
        val dialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.auth_login_en_account)
                .setPositiveButton(R.string.confirm) { dialogInterface, which -> onEnDialogConfirm(dialogInterface, which) }
                .create()
        dialog.show()
    }

    private fun onEnDialogConfirm(dialog: DialogInterface, which: Int){
        dialog.dismiss()
        finish()
    }

    companion object {
        /** The English-account dialog's confirm, for a listener built outside the class. */
        @JvmStatic
        fun handleEnDialogConfirm(activity: YxSsoLoginActivity, dialog: DialogInterface, which: Int) =
            activity.onEnDialogConfirm(dialog, which)
    }
}
