/*
 * Runs a developer test action for each click on a test preference screen, picking the action by
 * the clicked preference's key. One listener serves one TestPreferenceActivity and reaches the
 * account, the cached Google API client and the activity's helper methods through it.
 * initGoogleSignIn fills that activity's client on demand, and only the dissociation branch uses
 * it. Most actions start activities, change stored preferences, post notifications or show toasts.
 * Slow work goes to plain threads or to RxJava io schedulers, with results delivered on the main
 * thread. Two keys return true; every other click ends by returning false.
 */
package com.evernote.ui

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceManager
import android.widget.Toast

import com.google.android.gms.auth.api.Auth as AuthApis
import broadcast.BroadcastActions
import io.reactivex.internal.functions.Functions as DefaultCallbacks
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.client.AppIndexingService
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectType
import com.evernote.android.crash.CrashHandler
import com.evernote.android.encryption.EvernoteEncryption
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.pagecam.DefaultPageCamSession
import com.evernote.android.pagecam.FlipMode
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamConfig
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamResult
import com.evernote.android.pagecam.PageCamSession
import com.evernote.android.pagecam.PageCamSource
import com.evernote.billing.RenewExpiredActivity
import com.evernote.billing.RenewExpiringActivity
import com.evernote.client.BackgroundUpdater
import com.evernote.client.SyncService
import com.evernote.client.gtm.GtmManager
import com.evernote.client.gtm.ExperimentKey as GtmTest
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.engine.comm.CommEngineMessageActivity
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.engine.oem.JalriDex
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.messages.ReengagementUtil
import com.evernote.messages.SubscriptionReminderDialogActivity
import com.evernote.messages.WidgetDialogActivity
import com.evernote.note.composer.NewNoteAloneActivity
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.provider.ResourceProvider
import com.evernote.publicinterface.ProviderContract
import com.evernote.qa.EvernoteBannersQActivity
import com.evernote.ui.landing.PromoEducationActivity
import com.evernote.ui.tiers.TierSuccessConfirmationActivity
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.AccountUtils
import com.evernote.util.AppIndexer as AppIndexManager
import com.evernote.util.AuthCookieHelper
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.LocaleUtil
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.evernote.util.WidgetTracker
import com.evernote.widget.EvernoteWidgetProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.obnevio.R
import app.component.ComponentResolver
import deeplink.DeepLinks
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import io.reactivex.MaybeObserver as MaybeResultObserver
import okhttp3.Request
import placement.PlacementType
import io.reactivex.plugins.RxJavaPlugins as RxHooks
import io.reactivex.schedulers.Schedulers as WorkerSchedulers
import app.image.ServiceLevel
import workspace.WorkspaceType
import java.lang.reflect.Field
import java.net.UnknownServiceException
import java.util.Arrays
import java.util.Comparator
import java.util.concurrent.Callable

/**
 * The constructor stores only the activity. Helper objects built in the branches below
 * (CopyDatabaseThread, StorageDumpThread, NotebookInviteOnlyMapper and others) are given this
 * listener, not the activity.
 */
class PreferenceClickListener(val activity: TestPreferenceActivity) : Preference.OnPreferenceClickListener {

    /**
     * Builds the Google API client only when the activity has none yet and the Firebase
     * availability check reports support. Otherwise the activity's client stays as it was, which
     * may be null. Later calls reuse the stored client, so the builder runs at most once while the
     * activity keeps it.
     */
    fun initGoogleSignIn() {
        if (activity.googleApiClient == null && ComponentResolver.getFromContext(activity, ApplicationComponent::class.java).firebase.getAvailability().supported) {
            val gso = GoogleSignInHelper.buildSignInOptions()
            // Sign-in options come from GoogleSignInHelper. This method only builds the client and
            // stores it; it adds listeners that log connection events and do nothing else.
            activity.googleApiClient = GoogleApiClient.Builder(activity).addApi(AuthApis.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(connectionResult: ConnectionResult) {
                    // A failed connection is only logged, with its error code and message; the
                    // client stays stored on the activity.
                    TestPreferenceActivity.logger.error("initGoogleSignInButton.onConnectionFailed(): ${connectionResult.errorCode} ${connectionResult.errorMessage}", null)
                }
            }).addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(bundle: Bundle?) {
                    TestPreferenceActivity.logger.debug("initGoogleSignInButton.onConnected()", null)
                }

                // Suspension is logged as an error, and there is no reconnect logic here.
                override fun onConnectionSuspended(state: Int) {
                    TestPreferenceActivity.logger.error("initGoogleSignInButton.onConnectionSuspended()", null)
                }
            }).build()
        }
    }

    /**
     * The subject-less when tests its branches from top to bottom and runs only the first match. A
     * key that appears in two conditions therefore runs only its earlier branch.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        when {
            "export_database" == key -> {
                // The toast comes first so feedback appears at once. The copy itself runs on
                // CopyDatabaseThread, off the thread that handles the click.
                Toast.makeText(activity, "Trying to export database", Toast.LENGTH_LONG).show()
                CopyDatabaseThread(this).start()
            }
            "UPDATE_WORKSPACE_TEST" == key -> {
                // The comparator orders by identity hash code, so the pick is arbitrary but the
                // ordering stays consistent for the whole sort.
                activity.account.workspaceDao().observeStatuses()
                        .sorted(object : Comparator<WorkspaceDataObject> {
                            override fun compare(lhs: WorkspaceDataObject, rhs: WorkspaceDataObject): Int {
                                // Identity hash codes do not change during the sort, so the
                                // result is consistent for any pair.
                                return Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs))
                            }
                        })
                        .firstElement()
                        .map(NotebookInviteOnlyMapper(this))
                        .subscribe(object : MaybeResultObserver<WorkspaceDataObject> {
                            // Called only when the sorted stream gave at least one element and the
                            // mapper passed it on. The workspace name is shown, then a manual sync
                            // is requested so the change is pushed.
                            override fun onSuccess(workspaceDataObject: WorkspaceDataObject) {
                                ToastUtils.show("updated workspace " + workspaceDataObject.workspace.name, Toast.LENGTH_LONG)
                                SyncService.syncNow(activity, SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "sync after test call")
                            }

                            // Any failure in the DAO stream or the mapper arrives here. It is
                            // logged with its stack trace and a toast is shown; no sync is
                            // requested.
                            override fun onError(e: Throwable) {
                                TestPreferenceActivity.logger.error("error!!!", e)
                                ToastUtils.show("ERROROROROR!!", Toast.LENGTH_LONG)
                            }

                            // The Disposable is not kept, so this subscription cannot be cancelled
                            // from this class.
                            override fun onSubscribe(d: Disposable) {

                            }

                            // firstElement completes without a value when the status stream is
                            // empty. In that case neither the toast nor the sync runs.
                            override fun onComplete() {

                            }
                        })
            }
            "CREATE_WORKSPACE_TEST" == key -> {
                // Math.random() is in [0, 1), so randomInt is in 0..99. For example, 0.427 gives
                // 42, which yields the name newWS_42 and the description description_42.
                val randomInt = (Math.random() * 100).toInt()
                val newWorkSpace = "newWS_$randomInt"
                val description = "description_$randomInt"
                // Parity picks the type: 42 is even, so DISCOVERABLE; 7 is odd, so INVITE_ONLY.
                val workspaceType = if(randomInt %2 == 0){
                    WorkspaceType.DISCOVERABLE
                } else {
                    WorkspaceType.INVITE_ONLY
                }
                // Errors are logged here and then ignored by the error consumer. The
                // toast and sync run only on success.
                activity.account.workspaceDao().getAccountEntries(newWorkSpace,description,workspaceType)
                        .subscribeOn(WorkerSchedulers.io())
                        .observeOn(MainThreadSchedulers.mainThread())
                        .doOnError { throwable ->
                            TestPreferenceActivity.logger.error("ERROROROROROR", throwable)
                        }.subscribe({
                    // Because of observeOn this lambda runs on the main thread. With randomInt 42
                    // it shows "created space: newWS_42 desc: description_42 type = DISCOVERABLE"
                    // and then requests a manual sync.
                    ToastUtils.show("created space: $newWorkSpace desc: $description type = ${workspaceType.name}", Toast.LENGTH_LONG)
                    SyncService.syncNow(activity, SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "sync after test call") }, DefaultCallbacks.emptyConsumer())
            }
            "SHOW_TOOLTIPS" == key -> {
                // Both account preferences are set to true together, and nothing in this handler
                // sets them back.
                AccountUtils.prefs().shouldShowWorkspacesTooltip.setValue(true)
                AccountUtils.prefs().hasNewWorkspaces.setValue(true)

                ToastUtils.show("Set tooltips to show", Toast.LENGTH_LONG)
            }
            AppPrefs.TestPrefs.expireBusinessAuth.key == key -> {
                // The flag is only ever set to true here; clearing it is left to whatever reads
                // it.
                AppPrefs.TestPrefs.expireBusinessAuth.setValue(true)
                ToastUtils.show("Business auth token is faked to be expired", Toast.LENGTH_LONG)
            }
            "clear_non_dirty_enml" == key -> {
                ToastUtils.show("Deleting...", Toast.LENGTH_LONG)
                // The cache clear runs on its own thread, so the click returns at once. The
                // "dirty=0" selection limits it to note rows whose dirty column is 0.
                object : Thread() {
                    override fun run() {
                        try {
                            ResourceProvider.clearCacheForUri(ProviderContract.NoteDirectUris.NOTES, "dirty=0", false, ResourceProvider.CacheClearType.CLEAR_TYPE_NOTE_ENML, ContentValues(),
                                    AccountUtils.accountManager().getActiveAccount(), null, "testpref")
                            // "Done!" is shown only when clearCacheForUri returns without
                            // throwing. Any Throwable skips it and is only logged.
                            ToastUtils.show("Done!", Toast.LENGTH_LONG)
                        } catch (t: Throwable) {
                            TestPreferenceActivity.logger.error("error", t)
                        }

                    }
                }.start()
            }
            "show_account_size" == key -> StorageDumpThread(this).start()
            "override_arbitrary_pref" == key -> activity.showDialog(2)
            "show_choice_screen" == key -> GnomeEngine.getInstance().forceLoadChoiceScreenHtml(activity.account)
            "show_choice_screen_test_html" == key -> GnomeEngine.getInstance().loadLocalTestHtml()
            "show_manage_devices" == key -> activity.startActivity(GnomeWebViewActivity.createManageDevicesIntent(activity, activity.account))
            "launch_purchase_simplified" == key -> activity.startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(activity.account, activity, null, "ctxt_stub"))
            "launch_purchase_carousel" == key -> activity.startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(activity.account, activity, null, "stub"))
            "tier_success_basic" == key -> activity.startActivity(TierSuccessConfirmationActivity.createIntent(activity, activity.account, ServiceLevel.BASIC, "", ""))
            "tier_success_plus" == key -> activity.startActivity(TierSuccessConfirmationActivity.createIntent(activity, activity.account, ServiceLevel.PLUS, "", ""))
            "tier_success_premium" == key -> activity.startActivity(TierSuccessConfirmationActivity.createIntent(activity, activity.account, ServiceLevel.PREMIUM, "", ""))
            AppPrefs.TestPrefs.askForBlockDataUsage.key == key -> {
                // Setting the accepted value to false clears the stored agreement, which is what
                // the toast reports.
                LocaleUtil.setChinaDataAccepted(activity, false)
                ToastUtils.show("Preference changed so clearing user agreed to data usage value", Toast.LENGTH_LONG)
            }
            "launch_promo_education_plus" == key || "launch_promo_education_premium" == key -> {
                val promoEducationIntent = Intent(activity, PromoEducationActivity::class.java)
                // NEW_TASK lets the promo screen start as the root of a new task.
                promoEducationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // One branch serves two keys. launch_promo_education_premium sends
                // ServiceLevel.PREMIUM.value, and launch_promo_education_plus sends
                // ServiceLevel.PLUS.value.
                promoEducationIntent.putExtra("TEST_SERVICE_LEVEL_EXTRA", (if (key == "launch_promo_education_premium") ServiceLevel.PREMIUM else ServiceLevel.PLUS).value)
                activity.startActivity(promoEducationIntent)
            }
            "schedule_day_7_engagement_notification" == key -> {
                try {
                    // If displayNotification throws, the exception is logged and the click still
                    // ends normally.
                    MessageManager.getInstance().displayNotification(activity.account, MessageCard.NotificationType.DAY_7_REENGAGEMENT)
                } catch (e: Exception) {
                    TestPreferenceActivity.logger.error("SCHEDULE_DAY_7_REENGAGEMENT_NOTIFICATION - exception thrown: ", e)
                }

            }
            "useTestBannerHTML" == key -> TestPreferenceActivity.showCommMessage(activity, PlacementType.BANNER, "test_comm_banner.html", "test_banner")
            "useTestCardHTML" == key -> TestPreferenceActivity.showCommMessage(activity, PlacementType.CARD, "test_comm_card.html", "test_card")
            "useTestFullScreenHTML" == key -> TestPreferenceActivity.showCommMessage(activity, PlacementType.FULLSCREEN, "test_comm_fullscreen.html", "test_fullscreen")
            "useTestMessageWithRemoteUri" == key -> TestPreferenceActivity.showCommMessage(activity, PlacementType.BANNER, "https://comm-engine-static.example/sample-banner.html", "v2_banner_remote_uri")
            "remove_all_cookies" == key -> AuthCookieHelper.removeAllCookies("TestPreferenceActivity", true)
            "subscription_reminder_dialog_activity_plus" == key -> {
                // The promotion id is written before startActivity, so the stored value is already
                // in place when the dialog activity launches. The premium branch below does the
                // same with a different id.
                AppPreferences.writeStringValue("latest_selected_promotion_id", "selected_plus_mo")
                activity.startActivity(Intent(activity, SubscriptionReminderDialogActivity::class.java))
            }
            "subscription_reminder_dialog_activity_premium" == key -> {
                AppPreferences.writeStringValue("latest_selected_promotion_id", "selected_premium_mo")
                activity.startActivity(Intent(activity, SubscriptionReminderDialogActivity::class.java))
            }
            "revoke_token_button" == key -> activity.revokeToken(null)
            "revoke_token_button_forced" == key -> activity.revokeToken(activity.getString(R.string.invalid_auth_password_expired_non_en))
            "force_app_index" == key -> {
                // forceIndex runs on the click thread, and the toast follows directly after it
                // returns.
                AppIndexManager.getInstance().forceIndex()
                ToastUtils.show("Success! App Index forced!", Toast.LENGTH_LONG)
            }
            "clear_app_index" == key -> {
                AppIndexManager.getInstance().clearIndex()
                ToastUtils.show("Success! App Index cleared!", Toast.LENGTH_LONG)
            }
            "start_app_index_service" == key -> {
                // The toast appears right after startService returns and does not wait for the
                // service to do anything.
                val service = Intent(activity, AppIndexingService::class.java)
                activity.startService(service)
                ToastUtils.show("Success! App Index Service started!", Toast.LENGTH_LONG)
            }
            "clear_search_index" == key -> OfflineSearchIndex.clearIndex(activity.account)
            "launch_comm_engine_web_view" == key -> {
                val placement = PlacementType.FULLSCREEN
                val testHtmlAsset = "test_comm_fullscreen.html"

                // The asset name goes through DeepLinks.buildUrl, and its result is passed as the
                // HTML content extra. The placement is passed as its value, not as the enum.
                val htmlContent = DeepLinks.buildUrl(testHtmlAsset)
                val intent = Intent(activity, CommEngineMessageActivity::class.java)
                intent.putExtra("EXTRA_HTML_CONTENT", htmlContent)
                intent.putExtra("EXTRA_PLACEMENT", placement.value)
                activity.startActivity(intent)
            }
            "wipe_oem_engine_state" == key -> {
                // The state is wiped synchronously before the toast, so "wiped" is shown only
                // after the call returns.
                JalriDex.getInstance().wipeJalriDexState()
                ToastUtils.show("OEM Engine state wiped!", Toast.LENGTH_LONG)
            }
            "GTM_ALWAYS_RETURN_NULL" == key -> GtmManager.getInstance().alwaysReturnNull()
            "GTM_ALWAYS_RETURN_TRASH" == key -> GtmManager.getInstance().alwaysReturnTrash()
            "DUMP_LOCAL_CONTAINER" == key -> {
                // The toast is shown only after dumpLocalContainer returns; the dump itself goes
                // to the log.
                GtmManager.getInstance().dumpLocalContainer()
                ToastUtils.show("Success! Check the logs.", Toast.LENGTH_SHORT)
            }
            AppPrefs.TestPrefs.simulateNwFailureAfterNoteCreate.key == key -> {

                val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                // Each click flips the static failNextWrite flag and shows which way it went. For
                // example, false becomes true with "Next note update/create would fail", and the
                // next click turns it back to false.
                if (!TestPreferenceActivity.failNextWrite) {
                    TestPreferenceActivity.failNextWrite = true
                    ToastUtils.show("Next note update/create would fail", Toast.LENGTH_SHORT)
                } else {
                    TestPreferenceActivity.failNextWrite = false
                    ToastUtils.show("Preference cleared for update/create fail", Toast.LENGTH_SHORT)
                }
                // The stored preference is reset to false on every click, so the static flag is
                // the only place the toggle state lives.
                AppPrefs.TestPrefs.simulateNwFailureAfterNoteCreate.setValue(false)

            }
            "RESTART_BACKGROUND_UPDATE" == key -> {
                // The updater is reset before the restart, so the restart begins from a reset
                // state. The SERVER variant below differs only in passing UpdateType.ALL instead
                // of LOCAL.
                BackgroundUpdater.reset()
                BackgroundUpdater.restart(BackgroundUpdater.UpdateType.LOCAL, false, true)
                ToastUtils.show("Success!", Toast.LENGTH_SHORT)
            }
            "RESTART_BACKGROUND_UPDATE_SERVER" == key -> {
                BackgroundUpdater.reset()
                BackgroundUpdater.restart(BackgroundUpdater.UpdateType.ALL, false, true)
                ToastUtils.show("Success!", Toast.LENGTH_SHORT)
            }
            "TEST_GTM_REFRESH" == key -> {
                // refresh returns the text to display, and it is shown as a long toast.
                val message = GtmManager.getInstance().refresh(GtmTest.DUMMY_FOR_REGRESSION, true, true)
                ToastUtils.show(message, Toast.LENGTH_LONG)
            }
            // Returning true reports the click as handled and skips the framework's default click
            // handling for this key. No test action runs for it.
            AppPrefs.TestPrefs.syncInactivityThreshold.key == key -> return true
            "notify_pro_ended" == key -> {
                try {
                    // Each notify_* branch follows this pattern: it asks MessageManager to show
                    // one expiry notification type, and any exception only produces a short
                    // "exception!" toast.
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PRO_EXPIRED)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_pro_expiring" == key -> {
                try {
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PRO_EXPIRING)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_premium_ended" == key -> {
                try {
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PREMIUM_EXPIRED)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_premium_expiring" == key -> {
                try {
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PREMIUM_EXPIRING)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_plus_ended" == key -> {
                try {
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PLUS_EXPIRED)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_plus_expiring" == key -> {
                try {
                    MessageManager.getInstance().showNotification(activity.account, MessageCard.NotificationType.PLUS_EXPIRING)
                } catch (e: Exception) {
                    ToastUtils.show("exception!", Toast.LENGTH_SHORT)
                }

            }
            "notify_quota_reaching" == key -> NotificationUtil.notifyQuota(activity, activity.account, 75, 80, ServiceLevel.BASIC)
            "notify_purchase_failed" == key -> NotificationUtil.notifyPurchaseFailure(activity, activity.account, Exception())
            // Same as the sync threshold key: returns true, so no default click handling and no
            // test action.
            AppPrefs.TestPrefs.testpHttpSlow.key == key -> return true
            "create_snote" == key -> {
                // The implicit action intent is sent with request code 2, the same code used by
                // the edit and delete branches. The title ends in the current time in
                // milliseconds, so each click gives a distinct title.
                val i4 = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                i4.putExtra("QUICK_SEND", true)
                // The same BroadcastActions constant is used both as the content class and as the
                // app data key.
                i4.putExtra("CONTENT_CLASS", BroadcastActions.SAMSUNG_SNOTE)
                i4.putExtra("NOTEAPPDATA_VALUE", "samsung s-note file path and other data")
                i4.putExtra("NOTEAPPDATA_KEY", BroadcastActions.SAMSUNG_SNOTE)
                i4.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis())
                activity.startActivityForResult(i4, 2)
            }
            AppPrefs.TestPrefs.crashImmediately.key == key -> {
                // The flag is stored before restartApp, so it is already persisted when the
                // restarted process reads it.
                AppPrefs.TestPrefs.crashImmediately.setValue(true)
                ToastUtils.show("Restarting process ... ", Toast.LENGTH_LONG)
                TestPreferenceActivity.restartApp(activity)
            }
            AppPrefs.TestPrefs.enableRxStackTraces.key == key -> {
                // This branch and the LeakCanary one store no value themselves; they only restart
                // the process after the toast.
                ToastUtils.show("Killing app in a second, please restart it", Toast.LENGTH_LONG)
                TestPreferenceActivity.restartApp(activity)
            }
            AppPrefs.TestPrefs.leakCanary.key == key -> {
                ToastUtils.show("Killing app in a second, please restart it", Toast.LENGTH_LONG)
                TestPreferenceActivity.restartApp(activity)
            }
            "test_leak_canary" == key -> if (!AppPrefs.TestPrefs.leakCanary.value) {
                ToastUtils.show("ERROR! Enable LeakCanary first!", Toast.LENGTH_LONG)
            } else {
                // This listener itself is handed to notifyLeakWatcher.
                Evernote.notifyLeakWatcher(activity, this)
                ToastUtils.show("Testing leak canary ... please wait...", Toast.LENGTH_LONG)
            }
            "create_snote_linked" != key -> if ("find_snotes" == key) {
                var cursor: Cursor? = null
                // SNOTE is appended as an already-encoded path segment to the notes URI, so it is
                // not escaped again.
                val uri = ProviderContract.NoteDirectUris.NOTES_URI.buildUpon()
                        .appendEncodedPath(BroadcastActions.SAMSUNG_SNOTE)
                        .build()
                // The provider is queried only when the default account is signed in. Otherwise
                // cursor is null and nothing is shown.
                cursor = if (!AccountUtils.defaultAccount().isSignedIn()) null else {
                    AccountUtils.defaultAccount().getNotesProvider().query(uri, arrayOf("guid", "usn", "linked_notebook_guid"), null, null, null)
                }
                if (cursor != null) {
                    try {
                        // moveToFirst is false for an empty result, so zero matches produce no
                        // toast. With three rows it shows "3 snotes".
                        if (cursor.moveToFirst()) {
                            TestPreferenceActivity.logger.debug("FIND_S_NOTES::c count=" + cursor.count, null)
                            ToastUtils.show(cursor.count.toString() + " snotes", Toast.LENGTH_LONG)
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if logging or
                        // the toast throws.
                        cursor.close()
                    }
                }
            } else if ("edit_snote" == key) {
                // The update intent uses one fixed GUID for both the note and the linked notebook
                // extras. Like create, it uses request code 2.
                val i = Intent("com.obnevio.action.UPDATE_NOTE")
                i.putExtra("QUICK_SEND", true)
                i.putExtra("NOTEAPPDATA_VALUE", "changed value:samsung s-note file path and other data")
                i.putExtra("NOTEAPPDATA_KEY", BroadcastActions.SAMSUNG_SNOTE)
                i.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340")
                i.putExtra("linked_notebook_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340")
                i.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis())
                activity.startActivityForResult(i, 2)
            } else if ("delete_snote" == key) {
                // Delete sends only the quick-send flag and the same fixed note GUID.
                val i = Intent("com.obnevio.action.DELETE_NOTE")
                i.putExtra("QUICK_SEND", true)
                i.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340")
                activity.startActivityForResult(i, 2)
            } else if ("evernote_settings" == key) {
                val intent = Intent(activity, EvernotePreferenceActivity::class.java)
                activity.startActivity(intent)
            } else if ("evernote_acc_settings" == key) {
                val i = Intent("com.obnevio.action.ACCOUNT_SETTINGS")
                activity.startActivity(i)
            } else if ("login_userid" == key) {
                // This checks the account manager's login state, while find_snotes checks the
                // default account's signed-in state instead.
                if (AccountUtils.accountManager().isLoggedIn()) {
                    ToastUtils.show("User is logged in", Toast.LENGTH_LONG)
                } else {
                    ToastUtils.show("User is NOT logged", Toast.LENGTH_LONG)
                }
            } else if ("aes_algo" == key) {
                try {
                    // Decryption runs on a new thread to stay off the click thread. The
                    // surrounding try/catch only covers creating and starting that thread, not
                    // exceptions thrown inside run.
                    Thread(object : Runnable {
                        override fun run() {
                            // The ciphertext and the password are fixed literals, so every click
                            // decrypts the same input.
                            val result = EvernoteEncryption.decrypt("RU5DMHWMdTDRcA5Wh69SiAopCSIsa04YpGgvmyevuEkftKWGKV1n+sRpitw2D+wfUw8b+UrgD8GJdiHAvrbsQ+dc/jBp//mukUwTs+udPs37LEk2N7VLrN1ODfXyQxR+R5ufJGznLc1wqM8/umi2S2YifN3=", "password")
                            TestPreferenceActivity.logger.debug("result=$result", null)
                            // A null result is shown as "error"; any other result is logged and
                            // shown as it is.
                            ToastUtils.show(result ?: "error", Toast.LENGTH_SHORT)
                        }
                    }).start()
                } catch (e: Exception) {
                    TestPreferenceActivity.logger.error("result::error=", e)
                }

            } else if ("trigger_full_database_resync" == key) {
                // The resync reason is set before the restart, so it is already in place when the
                // process comes back.
                // A full resync: the account's USNs go back to 0, so the next sync fetches everything again.
                TestPreferenceActivity.logger.info("trigger_full_database_resync - reason: blahblahtest", null)
                com.evernote.client.UsnStore.setUsn(activity.account, 0)
                com.evernote.client.UsnStore.setBusinessUsn(activity.account, 0)
                activity.account.accountInfo.resetUsnState()
                // restartApp comes after both stores and the account info have been reset, so the
                // new process starts from the zeroed state.
                TestPreferenceActivity.restartApp(activity)
            } else if ("crash_on_ui_thread" == key) {
                // The exception is thrown straight out of the click callback on the calling
                // thread, and nothing here catches it.
                throw RuntimeException("boom")
            } else if ("crash_nonfatal" == key) {
                // The exception is reported without being thrown, so the click completes normally.
                CrashReporter.reportException(RuntimeException("Testing Non fatal exception from QA Screen"))
            } else if ("crash_hard" == key) {
                // The exception escapes run on a new thread, where the thread's uncaught-exception
                // handling deals with it. The click handler has already returned.
                object : Thread() {
                    override fun run() {
                        throw RuntimeException("Crashing and Reporting From QA Screen")
                    }
                }.start()
            } else if ("crash_soft" == key) {
                // Same as crash_hard, except this toast is shown right after start without waiting
                // for the thread to throw.
                object : Thread() {
                    override fun run() {
                        throw RuntimeException("boom")
                    }
                }.start()
                ToastUtils.show("Logged exception", Toast.LENGTH_LONG)
            } else if ("dissociate_open_id" == key) {
                // Runs first so a client exists if sign-in is supported. When the availability
                // check fails, the client stays null and the null branch below reports it.
                initGoogleSignIn()
                if (!AccountUtils.accountManager().isLoggedIn()) {
                    ToastUtils.show("User is not logged in", Toast.LENGTH_LONG)
                } else {
                    val googleApiClient = activity.googleApiClient
                    if (googleApiClient == null) {
                        ToastUtils.show("No google API client, dissociation can't be done", Toast.LENGTH_LONG)
                    } else {
                        try {
                            val intent = AuthApis.GoogleSignInApi.getSignInIntent(googleApiClient)
                            // The sign-in result comes back to the activity under request code
                            // 100. A failure to launch shows a toast instead.
                            activity.startActivityForResult(intent, 100)
                        } catch (e: Exception) {
                            ToastUtils.show("Failed to start activity for result", Toast.LENGTH_LONG)
                        }

                    }
                }
            } else if ("crash_native" == key) {
                // The native crash is triggered directly on the click thread.
                CrashHandler.instance().testNativeCrash()
            } else if ("test_http_connection" == key) {
                // Wrapping the SingleFromCallable in RxJavaPlugins.onAssembly applies any
                // installed assembly hooks, as Single.fromCallable does.
                RxHooks.onAssembly(SingleFromCallable(object : Callable<Int?> {

                    @Throws(Exception::class)
                    override fun call(): Int? {
                        // The request deliberately uses a plain http URL, so whether it succeeds
                        // shows whether cleartext traffic is allowed.
                        val builder = Request.Builder()
                        builder.url("http://notes.example/")
                        val request = builder.build()
                        val response = AccountUtils.httpClient().newCall(request).execute()
                        // use closes the response body, and only the HTTP status code is returned.
                        return response.use { it.code }
                    }
                }))
                        .subscribeOn(WorkerSchedulers.io())
                        .observeOn(MainThreadSchedulers.mainThread())
                        .subscribe(object : io.reactivex.observers.DisposableSingleObserver<Int?>() {
                            // Any response, whatever its status code, means the cleartext request
                            // went through. The version check only changes the wording of the
                            // toast.
                            override fun onSuccess(integer: Int?) {
                                if (CrashReporter.isNougatOrLater()) {
                                    ToastUtils.show("ATTENTION: cleartext traffic is not blocked", Toast.LENGTH_LONG)
                                } else {
                                    ToastUtils.show("Cleartext can't be blocked pre N", Toast.LENGTH_LONG)
                                }
                            }

                            override fun onError(e: Throwable) {
                                // OkHttp rejects cleartext forbidden by the network security
                                // policy with an UnknownServiceException whose message starts with
                                // "CLEARTEXT". Any other error counts as unexpected and is logged.
                                if (e is UnknownServiceException && e.message != null && e.message!!.startsWith("CLEARTEXT")) {
                                    ToastUtils.show("Cleartext is successfully blocked", Toast.LENGTH_LONG)
                                } else {
                                    ToastUtils.show("Something unexpected happen, take a look at the log", Toast.LENGTH_LONG)
                                    TestPreferenceActivity.logger.error("Unexpected exception while testing insecure HTTP traffic", e)
                                }
                            }
                        })
            } else if ("dump_pending_job_requests" == key) {
                object : Thread() {
                    override fun run() {
                        // The dump runs on its own thread. The messages array is sized to the
                        // request count, and each loop step fills the next slot.
                        val requests = JobManager.instance().allJobRequests
                        val messages = arrayOfNulls<String>(requests.size)
                        var field: Field? = null
                        try {
                            // Reflection reads a private field named c and makes it accessible.
                            // Any failure leaves field null, so the loop below skips the read.
                            field = JobRequest::class.java.getDeclaredField("c")
                            field!!.setAccessible(true)
                        } catch (ignore: Exception) {
                            field = null
                        }

                        var currentIndex = 0
                        for (request in requests) {
                            // -2 is kept when the field is missing or the read throws. A
                            // successful read replaces it with the stored Long.
                            var scheduledAt: Long = -2
                            if (field != null) { // reflection might work yay!
                                try {
                                    scheduledAt = field.get(request) as Long
                                } catch (ignore: Exception) { /* ignore */
                                }

                            }
                            // Each entry looks like "request{id=3, tag=t, scheduledAt=-2,
                            // startMs=0, endMs=60000}" for a request whose field could not be
                            // read.
                            messages[currentIndex++] = StringBuilder(100)
                                    .append("request{id=").append(request.jobId)
                                    .append(", tag=").append(request.tag)
                                    .append(", scheduledAt=").append(scheduledAt)
                                    .append(", startMs=").append(request.startMs)
                                    .append(", endMs=").append(request.endMs)
                                    .append('}')
                                    .toString()
                        }
                        // Arrays.toString lists every entry in brackets. The current time is
                        // logged next so the time values above can be compared against it.
                        TestPreferenceActivity.logger.debug("Pending job requests: " + Arrays.toString(messages), null)
                        TestPreferenceActivity.logger.debug("Current time: " + System.currentTimeMillis(), null)
                    }
                }.start()
            } else if ("launch_first_launch_tutorial" == key) {
                MessageTypes.launchTutorial(activity.account, null)
                // The test activity is finished after the tutorial is launched.
                activity.finish()
            } else if ("SHOW_CAMERA_NOTIFICATION" == key) {
                try {
                    // The day-7 type supplies both the content for the builder and the base
                    // notification id.
                    val dayIndex = MessageCard.NotificationType.DAY_7_REENGAGEMENT
                    val util = ReengagementUtil()
                    val notification = util.buildNotification(activity, activity.account, dayIndex)
                    // FLAG_AUTO_CANCEL is added so the notification is removed when the user taps
                    // it.
                    notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
                    // The id comes from accountNotificationId using the account and the type's
                    // notificationId.
                    val notificationId = NotificationUtil.accountNotificationId(activity.account, dayIndex.notificationId)
                    (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                            .notify(notificationId, notification)

                    // The welcome-camera notification is shown right after the day-7 one, so both
                    // appear together.
                    MessageManager.getInstance().displayNotification(activity.account, MessageCard.NotificationType.WELCOME_CAMERA)
                } catch (ue: Exception) {
                    // Any failure is rethrown wrapped in a RuntimeException, so it leaves the
                    // click callback instead of being swallowed.
                    throw RuntimeException(ue)
                }

            } else if ("unset_default_business_notebook" == key) {
                // The task runs on a new plain thread, so the click returns before it finishes.
                val task = BusinessNotebookSyncTask(this)
                val thread = Thread(task)
                thread.start()
            } else if ("unset_refer_a_friend_upsell" == key) {
                // Setting the count to 0 resets the stored number of refer-a-friend upsell
                // showings.
                activity.account.getAccountInfo().setReferAFriendUpsellTimes(0)
                ToastUtils.show(R.string.done, 0, 0)
            } else if ("reset_time_last_saw_upsell" == key) {
                // The timestamp is written as -1L.
                AppPreferences.writeLong("TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY", -1L)
                ToastUtils.show(R.string.done, 0, 0)
            } else if ("reset_user_dismissed_upsell" == key) {
                AppPreferences.writeBoolean("DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY", false)
                ToastUtils.show(R.string.done, 0, 0)
            } else if (AppPrefs.TestPrefs.logGaTrackEventsToConsole.key == key) {
                // The preference under this key must be a CheckBoxPreference, or the cast throws.
                // The framework toggles the box before calling this listener, so isChecked is
                // already the new value.
                Tracker.setEventLogging((preference as CheckBoxPreference).isChecked)
            } else if ("RenewExpiredActivity" == key) {
                // Both renew screens get the PRO level as its value in EXTRA_SERVICE_LEVEL.
                val serviceLevel = ServiceLevel.PRO
                val i5 = Intent()
                i5.setClass(activity, RenewExpiredActivity::class.java)
                        .putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.value)
                activity.startActivity(i5)
            } else if ("RenewExpiringActivity" == key) {
                val serviceLevel = ServiceLevel.PRO
                val i6 = Intent()
                i6.setClass(activity, RenewExpiringActivity::class.java)
                        .putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.value)
                activity.startActivity(i6)
            } else if ("reset_search_upsell_dialog_status" == key) {
                // Search upsell: the BLOCKED state is cleared and the show count is set to 0. The
                // quota branch below does the same for QUOTA_UPSELL.
                MessageManager.getInstance().setMessageState(
                        MessageCard.CardShowContext.SEARCH_UPSELL,
                        MessageCard.CardState.BLOCKED,
                        false)
                MessageManager.getInstance().setMessageCount(
                        MessageCard.CardShowContext.SEARCH_UPSELL,
                        0)
            } else if ("reset_quota_upsell_dialog_status" == key) {
                MessageManager.getInstance().setMessageState(
                    MessageCard.CardShowContext.QUOTA_UPSELL,
                    MessageCard.CardState.BLOCKED,
                    false
                )
                MessageManager.getInstance().setMessageCount(
                    MessageCard.CardShowContext.QUOTA_UPSELL,
                    0
                )
            } else if ("evernote_banners_qa" == key) {
                val intent = Intent(activity, EvernoteBannersQActivity::class.java)
                activity.startActivity(intent)
            } else if ("create_note_intent" == key) {
                // setClass makes the intent explicit, so it opens NewNoteAloneActivity even though
                // it also carries the create action.
                val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                intent.setClass(activity, NewNoteAloneActivity::class.java)
                intent.putExtra(Intent.EXTRA_TITLE, "Test intent title")
                intent.putExtra(Intent.EXTRA_TEXT, "Test intent, note content")
                activity.startActivity(intent)
            } else if ("create_note_intent_quick_send" == key) {
                val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                intent.setClass(activity, NewNoteAloneActivity::class.java)
                intent.putExtra(Intent.EXTRA_TITLE, "Test intent quick send title")
                intent.putExtra(Intent.EXTRA_TEXT, "Test intent quick send, note content")
                // This variant adds the quick-send flag and a tag list. The no-UI variant below
                // uses FORCE_NO_UI and its own tag list instead.
                intent.putExtra("QUICK_SEND", true)
                intent.putExtra("TAG_NAME_LIST", QuickSendTagList(this))
                activity.startActivity(intent)
            } else if ("create_note_intent_no_ui" == key) {
                val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                intent.setClass(activity, NewNoteAloneActivity::class.java)
                intent.putExtra(Intent.EXTRA_TITLE, "Test intent no UI title")
                intent.putExtra(Intent.EXTRA_TEXT, "Test intent no UI, note content")
                intent.putExtra("FORCE_NO_UI", true)
                intent.putExtra("TAG_NAME_LIST", NoUiTagList(this))
                activity.startActivity(intent)
            } else if ("create_note_intent_html_quick_send" == key) {
                val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                intent.setClass(activity, NewNoteAloneActivity::class.java)
                intent.putExtra(Intent.EXTRA_TITLE, "Test intent HTML quick send title")
                // The HTML includes a nested list, inline style, and both absolute and relative
                // link and image paths.
                intent.putExtra(Intent.EXTRA_TEXT, "<h2>Cool title</h2>\n" +
                        "<ul>\n" +
                            "<li>Entry</li>\n" +
                            "<li>Entry</li>\n" +
                            "<li>Entry</li>\n" +
                        "</ul>\n" +
                        "<p>text <span style=\"color:red\">test</span> text</p><br/>" +
                        "<p>The image below is embedded into a link, so feel free to click on it.</p> " +
                        "<a href=\"https://notes.example\" title=\"Example Notes\">\n" +
                            "\t<img alt=\"Example Notes\" src=\"https://blogassets.notes.example/wp-content/uploads/2014/11/Screen-Shot-2014-11-05-at-4.11.09-PM-232x232.png\" />" +
                        "<a href=\"/blog/2015/04/22/8-tips-to-master-a-more-paperless-life-with-example-notes/\" title=\"Blog\">\n" +
                            "\t<img alt=\"Blog\" src=\"/wp-content/uploads/2015/02/Screen-Shot-2015-02-15-at-1.18.40-PM-232x232.png\" />")
                intent.putExtra("QUICK_SEND", true)
                // BASE_URL gives the relative href and src paths above something to resolve
                // against. The text/html type marks the extra text as HTML.
                intent.putExtra("BASE_URL", "https://blogassets.notes.example")
                intent.setType("text/html")
                intent.putExtra("TAG_NAME_LIST", HtmlQuickSendTagList(this))
                activity.startActivity(intent)
            } else if ("reload_promo" == key) {
                // The reload work runs on its own ResetPreferencesThread.
                ResetPreferencesThread(this).start()
            } else if ("launch_widget_fle" == key) {
                val intent = Intent(activity, WidgetFleActivity::class.java)
                activity.startActivity(intent)
            } else if ("launch_widget_dialog" == key) {
                // The shown flag is cleared before launch, so the dialog starts as if it had never
                // been shown.
                AppPrefs.widgetDialogShown.setValue(false)
                val intent = Intent(activity, WidgetDialogActivity::class.java)
                activity.startActivity(intent)
            } else if ("pin_widget" == key) {
                // Pinning needs Android O or later, so older versions only get a toast.
                if (!CrashReporter.isOreoOrLater()) {
                    ToastUtils.show("Request Pin Widget only available for Oreo+", Toast.LENGTH_LONG)
                } else {
                    val manager = DisplayUtil.getAppWidgetManager(activity)
                    val widget = ComponentName(activity, EvernoteWidgetProvider::class.java)

                    if (!manager.isRequestPinAppWidgetSupported) {
                        ToastUtils.show("Request Pin Widget Disabled", Toast.LENGTH_LONG)
                    } else {
                        val successCallback = Intent(activity, WidgetTracker::class.java)
                        successCallback.action = "com.obnevio.action.ACTION_WIDGET_PINNED"
                        // Request code 0 with the WidgetTracker broadcast; the flags come from
                        // addFlagsForSdk. The broadcast is sent only if pinning succeeds.
                        val successPendingIntent = PendingIntent.getBroadcast(activity, 0, successCallback, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true))
                        manager.requestPinAppWidget(widget, null, successPendingIntent)
                    }
                }
            } else if ("COLLECT_OPEN_GALLERY" == key) {
                activity.startActivity(CollectGalleryActivity.IntentBuilder(activity, "drawer_icon").getIntent())
            } else if ("COLLECT_LAUNCH_JOB_NOW" == key) {
                // Collect is queued to run immediately, with an empty list as its second argument.
                CollectManager.getInstance().enqueueCollect(CollectType.IMMEDIATELY, emptyList())
            } else if ("COLLECT_IMPORT_PHOTOS" == key) {
                val importIntent = TestPreferenceActivity.createImportIntent(activity)
                // Request codes 101 and 102 tell the activity which import variant produced the
                // chosen picture.
                activity.startActivityForResult(Intent.createChooser(importIntent, "Select Picture"), 101)
            } else if ("COLLECT_IMPORT_PHOTOS_AND_BACKGROUND" == key) {
                val importIntent = TestPreferenceActivity.createImportIntent(activity)
                activity.startActivityForResult(Intent.createChooser(importIntent, "Select Picture"), 102)
            } else if ("COLLECT_CLEAR_STORAGE" == key) {
                CollectManager.getInstance().clear()
            } else if ("USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR" == key) {

                ToastUtils.show("Using natively crashing page cam instructor", Toast.LENGTH_LONG)
                TestPreferenceActivity.logger.debug("Using natively crashing page cam instructor", null)

                // The new instructor stays installed on the PageCam singleton until something else
                // replaces it.
                PageCam.instance.setInstructor(object : PageCamSession {

                    // Every call is forwarded to a fresh DefaultPageCamSession, so the wrapper
                    // behaves like the default except in the two crash methods.
                    private val delegate: PageCamSession = DefaultPageCamSession()

                    override fun setMode(p0: PageCamMode, p1: Boolean) {
                        delegate.setMode(p0, p1)
                    }

                    override fun loadData(p0: PageCamSource, p1: IntArray?): ByteArray? {
                        return delegate.loadData(p0, p1)
                    }

                    override fun readBytes(p0: PageCamSource): ByteArray {
                        return delegate.readBytes(p0)
                    }

                    // Logs up to five stack frames, triggers a native crash, and only then
                    // forwards the call. The delegate is reached only if the crash call returns.
                    override fun processImageRaw(p0: ByteArray, p1: Int, p2: Int, p3: FlipMode) {
                        TestPreferenceActivity.logger.error("processImageRaw(): testNativeCrash " + CrashReporter.getStackTraceTextOptional(5, true),
                                null)
                        CrashHandler.instance().testNativeCrash()
                        delegate.processImageRaw(p0, p1, p2, p3)
                    }

                    override fun reset() {
                        delegate.reset()
                    }

                    // The compressed path crashes the same way as the raw path; processImage and
                    // the other methods only forward.
                    override fun processImageCompressed(p0: ByteArray, p1: FlipMode) {
                        TestPreferenceActivity.logger.error("processImageCompressed(): testNativeCrash " + CrashReporter.getStackTraceTextOptional(5, true),
                                null)
                        CrashHandler.instance().testNativeCrash()
                        delegate.processImageCompressed(p0, p1)
                    }

                    override fun processImage(p0: ByteArray, p1: Int, p2: Int, p3: FlipMode, p4: Boolean): PageCamResult {
                        return delegate.processImage(p0, p1, p2, p3, p4)
                    }

                    override fun setDebug(p0: Boolean) {
                        delegate.setDebug(p0)
                    }

                    override fun getConfig(): PageCamConfig {
                        return delegate.getConfig()
                    }

                    override fun close() {
                        delegate.close()
                    }

                    override fun release() {
                        delegate.release()
                    }
                })
            } else if ("FORCE_FIRST_REMINDER_EXPERIMENT" == key) {
                // The target is one note above the current count. With 12 notes, the first
                // reminder is set to show at 13.
                val showAtXNotes = activity.account.getAccountInfo().getNoteCount() + 1
                AppPrefs.showFirstReminderExperimentAtXNotes.setValue(showAtXNotes)
                ToastUtils.show("Set to show First Reminder at # of notes:" + showAtXNotes + " (1 above current)", Toast.LENGTH_LONG)
            } else if ("RESET_COLLECT_FLE_POPOVER" == key) {
                // remove deletes the stored value instead of writing false, though the toast
                // describes it as set to false.
                AppPrefs.collectPopoverShown.remove()
                ToastUtils.show("Collect popover SHOWN flag set to false", Toast.LENGTH_LONG)
            } else if ("FORCE_BUSINESS_BACKFILL" == key) {
                try {
                    // Any exception from scheduleBackfill is ignored, and only a successful call
                    // shows the toast.
                    activity.scheduleBackfill()
                    ToastUtils.show("Backfill scheduled", Toast.LENGTH_LONG)
                } catch (e: Exception) { /* noop */
                }

            } else if ("key_force_clear_user" == key) {
                // The stored user id list is removed, and no toast confirms it.
                AppPrefs.userIdList.remove()
            }
        }
        // Returning false lets the framework continue its default click handling, such as starting
        // an intent attached to the preference.
        return false
    }
}
