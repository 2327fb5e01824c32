/*
 * Routes a deep-link intent to a workspace detail screen. startSpaceActivity reads the workspace
 * id from the URI and then takes one of two paths. When no activity has started and pin lock is
 * off, it shows a blocking progress dialog, checks accounts and feature access on a new thread,
 * and launches MainActivity carrying the workspace intent. Otherwise it looks the workspace up
 * with the activity's own account and starts the detail screen directly. Both paths resolve the
 * workspace through getStatus and show a not-found toast when that lookup fails.
 */
package ext.com.evernote.ui.helper

import com.obnevio.login.LoginHelper
import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evernote.client.AccountUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.FeatureGate
import com.evernote.util.AccountUtils as Global
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import kotlin.concurrent.thread

/**
 * Holds no state; each call works only from its activity and intent arguments.
 */
object WorkspaceLinkHelper {
    /**
     * Opens the space whose guid is the last path segment of the intent's URI; when the app
     * is not visible, the account is checked on a background thread first.
     */
    @JvmStatic
    fun startSpaceActivity(activity: URIBrokerActivity, intent: Intent) {
        val uri = intent.data
        // An intent without data cannot name a workspace, so it is logged and ignored without
        // finishing the activity.
        if (uri == null) {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(3, null, null, "Intent doesn't have URI: $intent")
            }
            return
        }
        // The last URI segment is taken as the workspace id; for example, a path ending in /abc
        // gives abc. A URI with no segments returns silently.
        val workspaceId = uri.lastPathSegment ?: return
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "startSpaceActivity entered: ")
        }
        // The cold-start path is taken only when no activity has started and pin lock is disabled.
        // A running app or an enabled pin lock falls through to the direct path below.
        if (!Global.visibility().hasStartedActivities() && !PinLockHelper.isFeatureEnabled()) {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(
                    3, null, null,
                    "application is not visible, checking if "
                            + "sync and/or account change is needed ...")
            }
            // This non-cancelable, indeterminate dialog blocks the user while the background
            // thread works, and it is dismissed in the finally block.
            val pd = ProgressDialog(activity)
            pd.setMessage(activity.getString(R.string.syncing))
            pd.setCanceledOnTouchOutside(false)
            pd.setCancelable(false)
            pd.isIndeterminate = true
            pd.show()
            // Account lookups run off the calling thread, and the activity launch is posted back
            // to the main looper below.
            thread {
                try {
                    // With no accounts the login check is invoked and no workspace lookup follows.
                    if (!Global.accountManager().hasAccounts()) {
                        if (logging3.Timber.isLoggable(3, null)) {
                            logging3.Timber.log(3, null, null, "startSpaceActivity()::no logged in accounts")
                        }
                        LoginHelper.isLoginSatisfied(activity, 0, false, null)
                    } else {
                        val account =
                            AccountUtils.findPrimaryAccount()
                        // A missing primary account and an account without workspace access both
                        // end in the not-found toast.
                        if (account != null && Global.features().checkFeatureAccess(
                                FeatureGate.FeatureType.WORKSPACES,
                                account
                            )
                        ) {
                            // getStatus is subscribed on the io scheduler and reports through one
                            // callback, which receives either the workspace result or a throwable.
                            account.databaseDao
                                .getStatus(workspaceId)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe { workspaceObj, throwable ->
                                    if (throwable == null) {
                                        val intentWorkspace =
                                            WorkspaceDetailFragment.createIntent(
                                                account,
                                                workspaceId,
                                                workspaceObj.workspace.name
                                            )
                                        // create the intent to start the app and open the note
                                        val accountManager = Global.accountManager()
                                        // The account becomes active before MainActivity starts,
                                        // and its extra is put on both the inner workspace intent
                                        // and the outer app intent.
                                        accountManager.setActiveAccount(account)
                                        accountManager.putAccountExtra(intentWorkspace, account)
                                        // MainActivity is started with the workspace intent nested
                                        // under EXTRA_PRESERVED_INTENT instead of opening the
                                        // detail screen directly.
                                        var intentApp = Global.accountManager().putAccountExtra(
                                            Intent("com.obnevio.action.DUMMY_ACTION").setClass(
                                                activity, MainActivity::class.java
                                            ).putExtra(
                                                "EXTRA_PRESERVED_INTENT",
                                                intentWorkspace
                                            ), account
                                        )
                                        val handler =
                                            Handler(Looper.getMainLooper())
                                        // startActivity is posted to the main looper because this
                                        // callback runs on an io thread.
                                        handler.post {
                                            if (logging3.Timber.isLoggable(3, null)) {
                                                logging3.Timber.log(
                                                    3, null, null,
                                                    "...starting main and then opening the note"
                                                )
                                            }
                                            activity.startActivity(intentApp)
                                        }
                                    } else {
                                        if (logging3.Timber.isLoggable(3, null)) {
                                            logging3.Timber.log(3, null, throwable, "startSpaceActivity()::")
                                        }
                                        ToastUtils.show(R.string.space_not_found)
                                    }
                                }
                        } else {
                            if (logging3.Timber.isLoggable(3, null)) {
                                logging3.Timber.log(
                                    3, null, null,
                                    "startSpaceActivity():: no business account with spaces is logged in"
                                )
                            }
                            ToastUtils.show(R.string.space_not_found)
                        }
                    }
                } finally {
                    // This block runs when the thread body returns; it does not wait for the
                    // getStatus callback, which may run after it. The dialog is dismissed only
                    // while the activity has not exited.
                    if (!activity.isExited) {
                        pd.dismiss()
                    }
                    // The broker activity is finished on every outcome of this path, including the
                    // no-account case, the no-access case and a thrown exception.
                    activity.finish()
                }
            }
        } else {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(
                    3, null, null,
                    "application is visible or pinlock is " +
                            "enabled. Just start space activity")
            }
            // On the direct path the activity's current account is used with no account or feature
            // check. The detail screen starts without MainActivity or a progress dialog, and the
            // activity is not finished here.
            activity.account.databaseDao
                .getStatus(workspaceId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe { workspaceObj, throwable ->
                    if (throwable == null) {
                        val intentWorkspace =
                            WorkspaceDetailFragment.createIntent(
                                activity.account,
                                workspaceId,
                                workspaceObj.workspace.name
                            )
                        activity.startActivity(intentWorkspace)
                    } else {
                        if (logging3.Timber.isLoggable(3, null)) {
                            logging3.Timber.log(3, null, throwable, "startSpaceActivity()::")
                        }
                        // A failed lookup only logs and shows the toast; no activity is started.
                        ToastUtils.show(R.string.space_not_found)
                    }
                }
        }
    }
}
