/*
 * Routes one incoming intent to the activity that should handle it, then finishes this broker.
 * onCreate makes a single pass through a do/while(false) block: it checks the intent action first,
 * then a chain of URI handlers, and the first case that matches starts its target and breaks out.
 * Note links go through startNoteActivity, which opens the note directly when the app is already
 * showing or pin lock is on. Otherwise it finds the account that owns the note on a worker thread,
 * behind a progress dialog, and may sync once first. That thread, not onCreate, then finishes the
 * activity. The DeepLink enum maps tier-screen URI prefixes to carousel service levels, and
 * isServiceUri limits email verification links to service hosts.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.BootstrapConfig
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.constants.Constants
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.LambdaRunnable
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.publicinterface.SpaceLinkConverter
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.CrashReporter
import com.evernote.util.DiagnosticReport
import com.evernote.util.DrawableUtil
import com.obnevio.login.LoginHelper
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.evernote.util.UsageTracker
import com.obnevio.R
import com.obnevio.boots7rap.Boots7rapDeeplinkHandler
import com.obnevio.main.activity.MainActivity
import com.obnevio.jalnolix.web.DispatchRunnable
import com.obnevio.routing.UriRouter
import com.obnevio.scheme.SchemeHandler
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.subapp.SubAppRouter
import app.config2.ConfigManager
import deeplink.DeepLinkHelper
import draft.NoteIntent
import ext.com.evernote.ui.helper.WorkspaceLinkHelper
import flags.FeatureFlags
import links.UriUtils
import logging2.Logger2
import app.image.ServiceLevel
import splash.SplashPresenter
import java.util.Locale

/**
 * Intercepts incoming links and redirects them to correct activities as needed.
 *
 * Figures out appropriate account for given intent and switches accounts if necessary.
 */
class URIBrokerActivity : EvernoteActivity() {

    /**
     * Call the note activity with specific account, even if it's not the current one.
     */
    fun startNoteActivity(intent: Intent): Boolean {
        // The return value tells onCreate who finishes the broker. True means the intent was
        // started here and the caller should finish now. False means a worker thread owns the rest
        // of the work and calls finish() itself in its finally block.
        LOG.debug("startNoteActivity entered: ", null)
        // The slow path runs only when no activity of the app is open and the pin lock feature is
        // off. In every other case the intent opens under the current account.
        if (ActivityUtils.getAllActivities().isEmpty() && !PinLockHelper.isFeatureEnabled()) {
            // see if any of the accounts has this note
            LOG.debug("application is not visible, checking if sync and/or account change is needed ...", null)

            // application not visible -> let's do a sync
            val syncProgressDialog = ProgressDialog(this)
            // The dialog cannot be cancelled or touched away, so the user waits until the account
            // lookup and any sync finish. It is closed in the worker's finally block.
            syncProgressDialog.setMessage(getString(R.string.syncing))
            syncProgressDialog.setCanceledOnTouchOutside(false)
            syncProgressDialog.setCancelable(false)
            syncProgressDialog.isIndeterminate = true
            syncProgressDialog.show()

            // Work moves off the main thread because findAccountForNote(...).blockingGet() and
            // SyncService.waitForSync() both block until they finish.
            object : Thread() {
                override fun run() {
                    try {
                        // The note guid from the note intent wins. Link info is looked up only
                        // when there is no guid and the data URI is a link redirect.
                        var noteGuid = NoteIntent.fromIntent(intent).getGuid()

                        if (noteGuid == null) {
                            // check link
                            val uri = intent.data
                            if (EvernoteLinks.isLinkRedirectUri(uri)) {
                                val linkInfo = EvernoteLinks.getNoteLinkInfo(account, uri)
                                if (linkInfo != null) {
                                    noteGuid = linkInfo.guid
                                }
                            }

                        }

                        // With no guid there is nothing to open. The return still runs the finally
                        // block, so the dialog closes and the broker finishes without starting
                        // anything.
                        if (noteGuid == null) {
                            ToastUtils.show(R.string.note_not_found)
                            return
                        }

                        // An account named in the intent's extras is used as is. A lookup by note
                        // guid happens only when that is null.
                        var bestAccount = AccountUtils.accountManager().getAccountFromIntent(intent)

                        var attempt = 0
                        // The loop runs at most twice. It repeats only when bestAccount is null
                        // and attempt is 0, and every other path reaches the break at the end.
                        while (true) {

                            // get the account that holds this note
                            if (bestAccount == null) {
                                // Errors in the lookup fall back to the current account, so after
                                // this line bestAccount holds a value from the Single.
                                bestAccount = NotePermissionHelper.findAccountForNote(noteGuid, account).onErrorReturnItem(account).blockingGet()
                            }

                            try {
                                val uiHelper = bestAccount!!.uiHelper
                                val noteType = uiHelper.getNoteType(noteGuid)
                                LOG.debug("startNoteActivity()::noteType=" + noteType.name, null)
                                var usePersonalAccount = true
                                // The note space picks the account. BUSINESS moves to the
                                // equivalent account when one exists and skips the personal
                                // switch. UNKNOWN on the first attempt clears the account and
                                // syncs so the second pass can look again. UNKNOWN on the second
                                // attempt, and every other space, leaves usePersonalAccount true.
                                when (noteType) {
                                    NoteHelper.NoteSpace.BUSINESS -> {
                                        usePersonalAccount = false
                                        val businessAccount = com.evernote.client.AccountUtils.findEquivalentAccount(bestAccount)
                                        if (businessAccount != null) {
                                            bestAccount = businessAccount
                                        }
                                    }
                                    NoteHelper.NoteSpace.UNKNOWN -> if (attempt == 0) {
                                        usePersonalAccount = false
                                        bestAccount = null
                                        try {
                                            LOG.warn("Best account not found... Let's try to sync", null)
                                            // The sync is a foreground sync, and the code waits
                                            // for it on this thread, so the retry reads data that
                                            // has just been synced.
                                            val syncOptions = SyncService.SyncOptions(false, SyncService.SyncOptionSource.FOREGROUND)
                                            SyncService.startSync(syncOptions, "auto sync after failing to find note type for note " + javaClass.name)
                                            SyncService.waitForSync()
                                            LOG.warn("Sync done!", null)
                                        } catch (e: Exception) {
                                            LOG.error("Couldn't get note type", e)
                                        }
                                    } else {
                                        LOG.warn("Note type still unknown... Let's resign ourselves to fate", null)
                                    }
                                    else -> {
                                    }
                                }

                                // Shared template intents carry URIBrokerActivity_IS_TEMPLATES and
                                // the account set in onCreate. That keeps them from being moved to
                                // the account of the other kind.
                                if (usePersonalAccount && !intent.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)) {
                                    val personalAccount = com.evernote.client.AccountUtils.findEquivalentAccountOfOtherKind(bestAccount)
                                    if (personalAccount != null) {
                                        bestAccount = personalAccount
                                    }
                                }

                            } catch (e: Exception) {
                                // If reading the note type fails, bestAccount stays whatever it
                                // was before the failure, and the code goes on to the retry check
                                // below.
                                LOG.error("Couldn't get note type", e)
                            }

                            // one more attempt when no account was found
                            if (bestAccount == null && attempt < 1) {
                                attempt++
                                continue
                            }

                            // The active account is switched before MainActivity starts, so
                            // MainActivity opens under the account that holds the note.
                            if (account != bestAccount) {
                                LOG.debug("Best account for the note is different from current account. Switching...", null)
                                AccountUtils.accountManager().setActiveAccount(bestAccount)
                            }

                            // The account extra is written onto the note intent as well, because
                            // that intent travels inside MainActivity's intent as
                            // EXTRA_PRESERVED_INTENT.
                            AccountUtils.accountManager().putAccountExtra(intent, bestAccount)

                            // start MainActivity with the note intent preserved as an extra
                            val mainIntent = AccountUtils.accountManager().putAccountExtra(
                                Intent("com.obnevio.action.DUMMY_ACTION")
                                    .setClass(this@URIBrokerActivity, MainActivity::class.java)
                                    .putExtra("EXTRA_PRESERVED_INTENT", intent), bestAccount)

                            // The code runs on the worker thread here, so the activity start is
                            // posted to the main looper.
                            Handler(Looper.getMainLooper()).post {
                                LOG.debug("...starting main and then opening the note", null)
                                startActivity(mainIntent)
                            }

                            break
                        }

                    } finally {
                        // The dialog is closed only while isExited is false. finish() runs on
                        // every exit: success, an early return or an exception.
                        if (!isExited) {
                            syncProgressDialog.dismiss()
                        }
                        finish()
                    }
                }
            }.start()

            // False tells onCreate not to finish, because the worker thread will call finish()
            // when it is done.
            return false
        } else {
            // use current account
            LOG.debug("application is visible or pinlock is enabled. Just start note activity", null)
            // This is the fast path: the given intent starts at once under whatever account is
            // active or set on the intent.
            startActivity(intent)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        LOG.debug("URI broker invoked:" + DiagnosticReport.intentToString(intent), null)

        // The config value deeplink_loading, true by default, decides whether the broker shows a
        // layout while it routes. When it is false, no content view is set.
        val isVisible = ConfigManager.getInstance().getValue("deeplink_loading", true)
        if (isVisible) {
            LOG.info("URIBrokerActivity visible = true", null)
            setContentView(R.layout.activity_uribroker)
        } else {
            LOG.info("URIBrokerActivity visible = false", null)
        }

        var deferEnding = false

        // The page view is tracked only on first creation. A recreation with saved state does not
        // track the same URI again.
        if (savedInstanceState == null && intent != null) {
            val uri = intent.data
            if (uri != null) {
                Tracker.trackPageView(uri.toString())
            }
        }

        // The do/while(false) is a single pass. Each break skips the remaining checks, so the
        // order of the blocks below is their priority, and the first match wins.
        do {

            if (intent == null) {
                deferEnding = true
                break
            }

            val action = intent.action

            // deferEnding takes the result of startNoteActivity. If a worker thread took over, the
            // broker stays open until that thread finishes it.
            if ("com.obnevio.action.VIEW_NOTE_TABLET" == action) {
                val pane_intent = Intent(intent)
                pane_intent.setClass(this@URIBrokerActivity, FeatureFlags.NoteActivityProvider.getActivityClass())
                deferEnding = startNoteActivity(pane_intent)
                break
            }

            if ("com.obnevio.action.VIEW_NOTELIST" == action || "com.obnevio.action.VIEW_NOTELIST_TABLET" == action) {
                // When redirectIfNeeded returns true it has dealt with the intent, and the note
                // list intent is not built.
                if (!DrawableUtil.redirectIfNeeded(intent, this@URIBrokerActivity)) {
                    val pane_intent = Intent(intent)
                    pane_intent.setClass(this@URIBrokerActivity, MainActivity::class.java)
                    pane_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    pane_intent.putExtra("CLOSE_DRAWER_IMMEDIATE", true)
                    // getIntExtra returns 0 when the extra is missing, so a missing extra and an
                    // explicit 0 both become 2100.
                    val fragmentId = pane_intent.getIntExtra("FRAGMENT_ID", 0)
                    if (fragmentId == 0) {
                        pane_intent.putExtra("FRAGMENT_ID", 2100)
                    }

                    // The value passed to AccountSwitchConsumer comes from one of three places. An
                    // EXTRA_ACCOUNT_ID extra is used as given. FILTER_BY equal to 2 with a
                    // non-empty LINKED_NB looks it up through AccountLookupCallable. Any other
                    // case uses the sort key of the active or default account.
                    var accountIdSingle: io.reactivex.Single<Int>? = null
                    if (intent.hasExtra("EXTRA_ACCOUNT_ID")) {
                        val accountId = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
                        accountIdSingle = io.reactivex.Single.just(accountId)
                    } else if (intent.getIntExtra("FILTER_BY", -1) == 2
                        && intent.hasExtra("LINKED_NB")
                    ) {
                        val nbUrl = intent.getStringExtra("LINKED_NB")
                        if (!TextUtils.isEmpty(nbUrl)) {
                            val sortKeyCallable = AccountLookupCallable(this@URIBrokerActivity, nbUrl)
                            // This is the same construction Single.fromCallable uses, so the
                            // callable runs once for each subscription, on the io scheduler.
                            accountIdSingle = io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(sortKeyCallable))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        } else {
                            val defaultSortKey = com.evernote.client.AccountUtils.getAccountSortKey(AccountUtils.accountManager().activeAccountOrDefault)
                            accountIdSingle = io.reactivex.Single.just(defaultSortKey)
                        }
                    } else {
                        val defaultSortKey = com.evernote.client.AccountUtils.getAccountSortKey(AccountUtils.accountManager().activeAccountOrDefault)
                        accountIdSingle = io.reactivex.Single.just(defaultSortKey)
                    }
                    // In RxJava the subscribeOn closest to the source takes effect. The lookup
                    // branch therefore still runs on io, and this mainThread call only affects the
                    // Single.just branches. Errors go to the global RxJava error handler through
                    // ON_ERROR_MISSING.
                    accountIdSingle!!
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(AccountSwitchConsumer(this@URIBrokerActivity, pane_intent), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)

                }

                // The broker finishes once the subscription is set up, even though the account
                // switch and start happen later in the consumer.
                deferEnding = true
                break
            }

            if ("com.obnevio.action.NOTE_PICKER" == action) {
                val pickerIntent = Intent(intent)
                pickerIntent.setClass(this@URIBrokerActivity, EvernoteNotePickerActivity::class.java)
                // Assigning flags replaces every flag copied from the incoming intent.
                // FLAG_ACTIVITY_FORWARD_RESULT passes the picker's result back to whoever started
                // the broker.
                pickerIntent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                pickerIntent.putExtra("IS_PICKER_MODE", true)
                startActivity(pickerIntent)
                deferEnding = true
                break
            } else if ("com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW" == action) {
                if (!DrawableUtil.redirectIfNeeded(intent, this@URIBrokerActivity)) {
                    val noteListViewIntent = Intent(intent)
                    noteListViewIntent.setClass(this@URIBrokerActivity, SharedWithMeActivity::class.java)
                    startActivity(noteListViewIntent)
                }
                deferEnding = true
                break
            } else if ("com.obnevio.action.VIEW_MESSAGE_HOME" == action) {
                if (!DrawableUtil.redirectIfNeeded(intent, this@URIBrokerActivity)) {
                    val messageHomeViewIntent = Intent(intent)
                    messageHomeViewIntent.setClass(this@URIBrokerActivity, MainActivity::class.java)
                    messageHomeViewIntent.putExtra("FRAGMENT_ID", 3750)
                    startActivity(messageHomeViewIntent)
                }
                deferEnding = true
                break
            } else if ("com.obnevio.action.VIEW_MESSAGE_THREAD" == action) {
                if (!DrawableUtil.redirectIfNeeded(intent, this@URIBrokerActivity)) {
                    // If the intent names no account, or names the active one, the thread activity
                    // comes from the FeatureFlags provider. An intent naming a different account
                    // always opens MessageThreadActivity.
                    val account = AccountUtils.accountManager().activeAccountOrDefault
                    val intentAccount = AccountUtils.accountManager().getAccountFromIntent(intent)
                    val conversationViewIntent = Intent(intent)
                    intent.putExtra("FRAGMENT_ID", 3750)
                    if (intentAccount == null || intentAccount.id == account.id) {
                        conversationViewIntent.setClass(this@URIBrokerActivity,
                            FeatureFlags.MessageThreadActivityProvider.getActivityClass())
                    } else {
                        conversationViewIntent.setClass(this@URIBrokerActivity,
                            MessageThreadActivity::class.java)
                    }
                    startActivity(conversationViewIntent)
                }
                deferEnding = true
                break
            } else if ("com.obnevio.action.SSO_LOGIN" == action) {
                val intentSso = Intent(this, YxSsoLoginActivity::class.java)
                // putExtras copies only the extras of the incoming intent, not its data or action.
                // The flags start the login screen in a new task that stays out of recents.
                intentSso.putExtras(intent)
                intentSso.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intentSso)
                deferEnding = true
                break
            } else {
                // Workspace URIs are resolved against the primary account when that account has
                // WORKSPACES access. Otherwise the current account is used.
                var defaultAccount = account
                val workChatHelper = com.evernote.client.AccountUtils.findPrimaryAccount()
                if (workChatHelper != null
                    && AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, workChatHelper)
                ) {
                    defaultAccount = workChatHelper
                }
                val converter = SpaceLinkConverter(defaultAccount)
                var uri = intent.data
                if (uri != null) {

                    // Each handler below gets the URI in this order, and the first one to claim it
                    // ends the pass. Here UriRouter.route returning true means it took the URI.
                    if (UriRouter.route(defaultAccount, Evernote.getAppContext(), uri)) {
                        deferEnding = true
                        break
                    }

                    // A URI for which isVelvitraJoinUrl returns true is handed to openSchemeUrl on
                    // the same SchemeHandler instance.
                    if (SchemeHandler.obtainInstance()!!.isVelvitraJoinUrl(uri.toString())) {
                        SchemeHandler.obtainInstance()!!.openSchemeUrl(uri.toString())
                        deferEnding = true
                        break
                    }

                    // push notification link: relaunch the app, then dispatch the link
                    val xgSchemeUrl = uri.toString()
                    // Only URIs with this exact prefix are matched. The launch intent for the
                    // app's own package starts first, and DispatchRunnable runs 800 ms later on
                    // the main looper.
                    if (!TextUtils.isEmpty(xgSchemeUrl)
                        && xgSchemeUrl.startsWith("xgscheme://com.xg.push/notify_detail")
                    ) {
                        val notifyUrl = uri.toString()
                        if (notifyUrl.startsWith("xgscheme://com.xg.push/notify_detail")) {
                            SplashPresenter.debugEnabled = true
                            Evernote.getAppContext()
                                .startActivity(Evernote.getAppContext().packageManager
                                    .getLaunchIntentForPackage(Evernote.getAppContext().packageName))
                            Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(uri, 1), 800L)
                        }
                        deferEnding = true
                        break
                    }

                    // Audio transcription URIs with this prefix go to SchemeHandler together with
                    // this activity as the context.
                    val telmeRoUrl = uri.toString()
                    if (!TextUtils.isEmpty(telmeRoUrl)
                        && telmeRoUrl.startsWith("yxbj:/telmero/audio/transcription")
                    ) {
                        SchemeHandler.obtainInstance()!!.handleTelmeRoTranscription(this, uri)
                        deferEnding = true
                        break
                    }

                    val scannableUrl = uri.toString()
                    // This works like the push prefix above, but LambdaRunnable runs 500 ms after
                    // the launch intent is sent.
                    if (!TextUtils.isEmpty(scannableUrl)
                        && scannableUrl.startsWith("obnevio://openWithScannable")
                    ) {
                        val openUrl = uri.toString()
                        if (openUrl.startsWith("obnevio://openWithScannable")) {
                            SplashPresenter.debugEnabled = true
                            val context: Context = Evernote.getAppContext()
                            context.startActivity(context.packageManager.getLaunchIntentForPackage(context.packageName))
                            Handler(Looper.getMainLooper()).postDelayed(LambdaRunnable(uri, 3), 500L)
                        }
                        deferEnding = true
                        break
                    }

                    // SubAppRouter gets the URI only after every prefix above has failed to match.
                    if (SubAppRouter.route(uri)) {
                        deferEnding = true
                        break
                    }

                    val boots7rapUrl = uri.toString()
                    // For this prefix, Boots7rapDeeplinkHandler.restartApp gets the URI and
                    // nothing else in the broker handles it.
                    if (!TextUtils.isEmpty(boots7rapUrl)
                        && boots7rapUrl.startsWith("obnevio://openWithBoots7rap")
                    ) {
                        Boots7rapDeeplinkHandler.restartApp(uri)
                        deferEnding = true
                        break
                    }

                    // Both conditions are needed: the text must appear anywhere in the URI and the
                    // host must pass isServiceUri. URIs that fail either check fall through to the
                    // checks below.
                    if (uri.toString().contains("EmailVerification.action") && isServiceUri(uri)) {
                        val webActivityIntent = WebActivity.createUriIntent(this, uri)
                        webActivityIntent.action = "com.obnevio.action.DUMMY_ACTION"
                        webActivityIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                        startActivity(webActivityIntent)
                        Evernote.onDeepLink(account)
                        deferEnding = true
                        break
                    }

                    // This is a substring test, so the marker matches even when it appears inside
                    // a longer URI.
                    if (uri.toString().contains("evernote://business/tsp-setup-complete")) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(this)
                        Evernote.onDeepLink(account)
                        deferEnding = true
                        break
                    } else if ((uri.toString().startsWith(ProviderContract.DEEP_LINK_URI.toString())
                            || uri.toString().startsWith(ProviderContract.SECONDARY_DEEP_LINK_URI.toString()))
                        && !EvernoteLinks.isEvernoteNoteLinkingUri(uri)
                        && !converter.isEvernoteSpaceUri(uri)
                    ) {
                        var dialogIntent: Intent? = null
                        // The tier branch needs a URI starting with one of the two provider
                        // deep-link prefixes that is neither a note-linking URI nor a space URI.
                        // Here dialogIntent stays null unless a tier screen is resolved.
                        val launchedFromEvernote = intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false)
                        if (TextUtils.isEmpty(uri.host)) {
                            LOG.warn("handleDeepLinkUri - uri is empty; returning null", null)
                        } else {
                            val deepLink = DeepLink.fromUri(uri)
                            if (deepLink == null) {
                                LOG.warn("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null", null)
                            } else {
                                // A missing offer code is reported to CrashReporter but does not
                                // stop the flow. The carousel still opens with that empty or null
                                // value.
                                val offerCode = UriUtils.getQueryParameter(uri, "offercode")
                                if (TextUtils.isEmpty(offerCode)) {
                                    LOG.warn("handleDeepLinkUri - offercode is null", null)
                                    CrashReporter.reportException(Throwable("Offer code is null: " + uri.toString()))
                                }
                                var finalDeepLink = deepLink
                                // For example, a PRO_SCREEN link opened while
                                // account.accountInfo.isPremium is false opens the PREMIUM
                                // carousel instead.
                                if (!account.accountInfo.isPremium) {
                                    if (deepLink == DeepLink.PRO_SCREEN) {
                                        // a basic plan user can only see the premium plan
                                        finalDeepLink = DeepLink.PREMIUM_SCREEN
                                    }
                                }
                                var tierIntent: Intent? = null
                                // Every tier screen is built for AccountUtils.defaultAccount(),
                                // not for this activity's account.
                                when (finalDeepLink) {
                                    URIBrokerActivity.DeepLink.PLUS_SCREEN -> tierIntent = NewTierCarouselActivity.newIntent(AccountUtils.defaultAccount(),
                                        this@URIBrokerActivity,
                                        true,
                                        ServiceLevel.PLUS,
                                        offerCode)
                                    URIBrokerActivity.DeepLink.PREMIUM_SCREEN -> tierIntent = NewTierCarouselActivity.newIntent(AccountUtils.defaultAccount(),
                                        this@URIBrokerActivity,
                                        true,
                                        ServiceLevel.PREMIUM,
                                        offerCode)
                                    URIBrokerActivity.DeepLink.PRO_SCREEN -> tierIntent = NewTierCarouselActivity.newIntent(AccountUtils.defaultAccount(),
                                        this@URIBrokerActivity,
                                        true,
                                        ServiceLevel.PRO,
                                        offerCode)
                                    else -> LOG.warn("handleDeepLinkUri - no valid case found; returning null", null)
                                }
                                // Inside the app the tier intent is used directly. From outside,
                                // MainActivity starts first with the tier intent in
                                // EXTRA_PRESERVED_INTENT, and without a tier intent it starts with
                                // no preserved intent.
                                if (launchedFromEvernote) {
                                    dialogIntent = Intent(tierIntent)
                                } else {
                                    dialogIntent = Intent("com.obnevio.action.DUMMY_ACTION").setClass(this, MainActivity::class.java)
                                    if (tierIntent != null) {
                                        dialogIntent.putExtra("EXTRA_PRESERVED_INTENT", tierIntent)
                                    }
                                }
                            }
                        }

                        // without a tier screen intent, supported deep links relaunch the app and are opened after a delay;
                        // everything else goes to MainActivity
                        if (dialogIntent == null && DeepLinkHelper.isDeepLinkSupported(uri.toString()) && com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {

                            // openDiscoveryNoteDetail links skip the launch intent. Every other
                            // supported link relaunches the app first, and the intent from
                            // DeepLinkHelper starts 500 ms later through a Handler on the main
                            // thread.
                            SplashPresenter.debugEnabled = true
                            if (!uri.toString().startsWith("obnevio://openDiscoveryNoteDetail")) {
                                startActivity(packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName))
                            }
                            val newIntent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().activeAccountOrDefault, this, uri.toString())
                            val launchIntentRunnable: LaunchIntentRunnable = LaunchIntentRunnable(this, newIntent)
                            val handler = Handler()
                            handler.postDelayed(launchIntentRunnable, 500)

                        } else {
                            // With no tier intent the fallback is a plain MainActivity start. When
                            // isLoginSatisfied returns false, the tier intent is not started here,
                            // and the pass ends after onDeepLink.
                            if (dialogIntent == null) {
                                dialogIntent = Intent("com.obnevio.action.DUMMY_ACTION").setClass(this, MainActivity::class.java)
                            } else if (!LoginHelper.isLoginSatisfied(this, 0, false, dialogIntent)) {
                                Evernote.onDeepLink(account)
                                deferEnding = true
                                break
                            }

                            // EXTRA_LAUNCHED_FROM_DEEP_LINK is set only for links that came from
                            // outside the app.
                            if (!launchedFromEvernote) {
                                dialogIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true)
                            }
                            startActivity(dialogIntent)
                            Evernote.onDeepLink(account)
                        }
                    } else if (Intent.ACTION_VIEW == action) {

                        // uriString keeps the original text. The space conversion and the
                        // four-segment regex below use it even after uri has been replaced.
                        val uriString = uri.toString()

                        // The public URL is written back into intent.data so that every copy made
                        // from the intent below carries the converted link.
                        if (EvernoteLinks.isEvernoteNoteLinkingUri(uri)) {
                            val publicUrl = EvernoteLinks.convertToPublicUrl(
                                AccountUtils.accountManager().activeAccountOrDefault, uriString)
                            if (publicUrl != null) {
                                uri = Uri.parse(publicUrl)
                                intent.data = uri
                            }
                        }

                        if (converter.isEvernoteSpaceUri(uri)) {
                            // blockingGet waits here for the web form of the space link before the
                            // public-note checks run.
                            val webUrl = converter.convertSpaceNativeLinkToWeb(uriString).blockingGet()
                            uri = Uri.parse(webUrl)
                            intent.data = uri
                        }

                        // A shared template gets this activity's account and the templates flag.
                        // The flag makes startNoteActivity skip its switch to the account of the
                        // other kind.
                        if (PublicNoteUrl.isPublicNoteUrl(uri)) {
                            // public note URL, possibly a shared template
                            val contractWrapperIntent = Intent(intent)
                            val publicUri = Uri.parse(uri.toString())
                            val templateData = SharedTemplateData.fromUri(publicUri)
                            if (templateData.isSharedTemplate) {
                                AccountUtils.accountManager().putAccountExtra(contractWrapperIntent, this@URIBrokerActivity.account)
                                contractWrapperIntent.putExtra("URIBrokerActivity_IS_TEMPLATES", true)
                            }
                            contractWrapperIntent.setClass(this@URIBrokerActivity, FeatureFlags.NoteActivityProvider.getActivityClass())
                            deferEnding = startNoteActivity(contractWrapperIntent)
                            break
                        } else if (EvernoteLinks.isPublicShardNoteUri(uri) || EvernoteLinks.isLinkRedirectUri(uri)) {
                            // note link or link redirect: let ContractNoUiActivity open it
                            val contractIntent = Intent(intent)
                            // Note links and link redirects go to ContractNoUiActivity with
                            // OPEN_NOTE_LINK. They are still routed through startNoteActivity, so
                            // the account resolution applies to them too.
                            contractIntent.action = "com.obnevio.action.OPEN_NOTE_LINK"
                            contractIntent.setClass(this@URIBrokerActivity, ContractNoUiActivity::class.java)
                            deferEnding = startNoteActivity(contractIntent)
                            break
                        } else if (uriString.matches("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)".toRegex())) {
                            val intentToMain = Intent("ACTION_LINK_NOTEBOOK")
                            intentToMain.data = intent.data
                            intentToMain.setClass(this@URIBrokerActivity, MainActivity::class.java)
                            intentToMain.putExtra("FRAGMENT_ID", 75)
                            startActivity(intentToMain)
                        } else {
                            // Anything left is opened as a space only if it matches the
                            // converter's link pattern. Otherwise nothing is started.
                            if (converter.matchesLinkPattern(uri)) {
                                WorkspaceLinkHelper.startSpaceActivity(this@URIBrokerActivity, intent)
                            }
                        }
                    }
                }
                // This covers every path of the fallback branch that did not break earlier,
                // including a null data URI. The public-note and note-link breaks skip this line
                // and keep startNoteActivity's result.
                deferEnding = true
            }
        } while (false)

        // When startNoteActivity returned false, the broker stays open here, and its worker thread
        // finishes it later.
        if (deferEnding) {
            finish()
        }

        // This runs after every routing outcome, in addition to the onDeepLink calls made inside
        // some branches.
        Evernote.onDeepLink(account)
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
    }

    /** Whether uri is a web page of the service: on its domain, or on the host of the account's or the selected service. */
    private fun isServiceUri(uri: Uri): Boolean {
        val host = uri.host
        if (host == null || !("https".equals(uri.scheme, ignoreCase = true) || "http".equals(uri.scheme, ignoreCase = true))) {
            return false
        }
        // The host passes if the Constants host check accepts it, or if it matches the host of the
        // account's serviceUrl or the bootstrap serviceUrl, ignoring case. Null service URLs are
        // dropped before the comparison.
        return Constants.isEvernoteHost(host)
            || listOfNotNull(account.info().serviceUrl, BootstrapConfig.getInstance().serviceUrl)
                .any { host.equals(Uri.parse(it).host, ignoreCase = true) }
    }

    override fun onResume() {
        super.onResume()

        // The account is tracked on every resume, not only on first creation.
        UsageTracker.instance.trackAccount(account)
    }

    companion object {
        private val LOG = Logger2.forClass(URIBrokerActivity::class.java)
    }

    /**
     * Each constant holds a lowercase URI prefix. fromUri tries the constants in declaration order
     * and returns the first one whose canHandle accepts the URI.
     */
    private enum class DeepLink(private val mLink: String?) {
        PLUS_SCREEN("evernote://show-tiers/plus"),
        PREMIUM_SCREEN("evernote://show-tiers/premium"),
        PRO_SCREEN("evernote://show-tiers/professional");

        private val mLinks: Array<String>? = null
        private val mHasMultiple: Boolean = false

        /**
         * A null mLink never matches. Otherwise the check is a case-sensitive prefix test, and
         * fromUri lowercases its input before calling it.
         */
        fun canHandle(uri: String): Boolean {
            if (mLink == null) {
                return false
            }
            if (!mHasMultiple) {
                return uri.startsWith(mLink!!)
            } else {
                for (i in mLinks!!.indices) {
                    if (uri.startsWith(mLinks!![i])) {
                        return true
                    }
                }
            }
            return false
        }

        companion object {
            fun fromUri(uri: Uri?): DeepLink? {
                if (uri == null) {
                    return null
                }
                val uriLowerCase = uri.toString().toLowerCase(Locale.US)
                for (link in values()) {
                    if (link.canHandle(uriLowerCase)) {
                        return link
                    }
                }
                return null
            }
        }
    }
}
