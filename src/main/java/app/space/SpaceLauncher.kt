/*
 * Opens a workspace detail screen for the guid in the last path segment of the intent's URI. When
 * the app already has started activities or pin lock is on, it loads the workspace status for the
 * activity's account and starts the detail screen directly. Otherwise it shows a blocking progress
 * dialog, checks on a background thread for a default account with workspace access, and starts
 * MainActivity carrying the detail intent. Any lookup failure ends with a space-not-found toast.
 */
package app.space

import com.obnevio.login.LoginHelper
import logging3.Timber as b
import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.FeatureGate
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread

fun URIBrokerActivity.startSpaceActivity(intent: Intent) {
    val data = intent.data
    if (data == null) {
        if (b.isLoggable(3, null)) {
            b.log(3, null, null, "Intent doesn't have URI: $intent")
        }
        return
    }

    // A path ending in /x/abc yields abc; a URI with no path segments returns here without
    // logging.
    val spaceGuid = data.lastPathSegment
    if (spaceGuid == null) {
        return
    }

    if (b.isLoggable(3, null)) {
        b.log(3, null, null, "startSpaceActivity entered: ")
    }

    // This branch uses the activity's own account and skips the progress dialog and the account
    // checks.
    if (AccountUtils.visibility().hasStartedActivities() || PinLockHelper.isFeatureEnabled()) {
        if (b.isLoggable(3, null)) {
            b.log(3, null, null,
                    "application is visible or pinlock is enabled. Just start space activity")
        }

        account.databaseDao
                .getStatus(spaceGuid)
                .subscribeOn(Schedulers.io())
                .subscribe { workspaceDataObject, err ->
                    if (err == null) {
                        val spaceDetailIntent = WorkspaceDetailFragment.createIntent(account, spaceGuid, workspaceDataObject.workspace.name)
                        startActivity(spaceDetailIntent)
                    } else {
                        if (b.isLoggable(3, null)) {
                            b.log(3, null, null, "startSpaceActivity()::$err")
                        }
                        ToastUtils.show(R.string.space_not_found)
                    }
                }
    } else {
        if (b.isLoggable(3, null)) {
            b.log(3, null, null, "application is not visible, checking if sync and/or account change is needed ...")
        }

        // Non-cancelable, indeterminate dialog blocks the screen while the background thread
        // works; the finally block dismisses it.
        val dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.syncing))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.isIndeterminate = true
        dialog.show()

        thread {
            try {
                // With no accounts, control passes to the login check; the finally block still
                // dismisses the dialog and finishes this activity.
                if (!AccountUtils.accountManager().hasAccounts()) {
                    if (b.isLoggable(3, null)) {
                        b.log(3, null, null, "startSpaceActivity()::no logged in accounts")
                    }
                    LoginHelper.isLoginSatisfied(this, 0, false, null)
                    return@thread
                }
                val activeAccount = AccountUtils.defaultAccount()

                // A missing default account, or one without workspace feature access, ends with
                // the not-found toast.
                if (activeAccount == null || !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, activeAccount)) {
                    if (b.isLoggable(3, null)) {
                        b.log(3, null, null, "startSpaceActivity():: no business account with spaces is logged in")
                    }
                    ToastUtils.show(R.string.space_not_found)
                    return@thread
                }

                activeAccount
                        .databaseDao
                        .getStatus(spaceGuid)
                        .subscribeOn(Schedulers.io())
                        .subscribe { workspaceDataObject, err ->
                            if (err == null) {
                                val spaceDetailIntent = WorkspaceDetailFragment
                                        .createIntent(activeAccount, spaceGuid, workspaceDataObject.workspace.name)

                                // Makes the resolved default account active and stamps it into the
                                // detail intent before that intent is nested.
                                AccountUtils.accountManager().setActiveAccount(activeAccount)
                                AccountUtils.accountManager().putAccountInIntent(spaceDetailIntent, activeAccount)

                                // The detail intent rides as EXTRA_PRESERVED_INTENT inside an
                                // intent for MainActivity, so main starts first and then opens the
                                // space.
                                val mainIntent = AccountUtils.accountManager()
                                        .putAccountInIntent(Intent("com.obnevio.action.DUMMY_ACTION")
                                                .setClass(this, MainActivity::class.java)
                                                .putExtra("EXTRA_PRESERVED_INTENT", spaceDetailIntent), activeAccount)

                                // The subscribe has no observeOn, so this callback runs off the
                                // main thread; posting moves startActivity onto the UI thread.
                                Handler(Looper.getMainLooper())
                                        .post(MainStartRunnable(this, mainIntent!!))
                            } else {
                                if (b.isLoggable(3, null)) {
                                    b.log(3, null, null, "startSpaceActivity()::$err")
                                }
                                ToastUtils.show(R.string.space_not_found)
                            }
                        }
            } finally {
                // Runs as soon as the thread body returns, which on the success path is right
                // after subscribing, so the dialog can close and finish() can run before the
                // status callback fires; dismiss is skipped once isExited is true.
                if (!isExited) {
                    dialog.dismiss()
                }
                finish()
            }
        }
    }
}
