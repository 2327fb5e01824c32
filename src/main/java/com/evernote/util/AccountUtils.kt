package com.evernote.util

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import java.util.Locale
import app.collect.gate.Status2
import app.component.ComponentResolver
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.android.arch.common.util.SystemTimeSource
import com.evernote.android.arch.common.util.TimeSource
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.client.Account2
import com.evernote.client.AccountManager2
import com.evernote.client.SyncStateManager
import com.evernote.client.tracker.Tracker
import com.evernote.preferences.WorkspacePreferenceSet
import com.evernote.preferences.WorkspacePreferences
import com.evernote.ui.workspace.detail.WorkspaceDashboardPrefetcher
import okhttp3.OkHttpClient

/**
 * The app-wide services, for code that has no component of its own at hand: each is the one the
 * application component holds, so every caller shares the same instance.
 */
object AccountUtils {

    private val binder = ServiceBinder { context: Context, intent: Intent, connection: ServiceConnection, flags: Int ->
        context.bindService(intent, connection, flags)
    }

    private fun component(): ApplicationComponent =
        ComponentResolver.getFromContext(Evernote.getAppContext()!!, ApplicationComponent::class.java)

    @JvmStatic
    fun accountManager(): AccountManager2 = component().accountManager

    /** The active account, or the placeholder account when nobody is signed in. */
    @JvmStatic
    fun defaultAccount(): Account2 = accountManager().activeAccountOrDefault

    @JvmStatic
    fun features(): FeatureGate = component().featureGate

    @JvmStatic
    fun tracker(): Tracker = component().tracker

    @JvmStatic
    fun cookieUtil(): AuthCookieHelper = component().authCookieHelper

    @JvmStatic
    fun syncEventSender(): SyncStateManager = component().syncStateManager

    @JvmStatic
    fun dashboardLoader(): WorkspaceDashboardPrefetcher = component().workspaceDetailComponent

    /**
     * Which activity is on screen and whether any is started: the application component's
     * tracker, which registers for the activity callbacks when first asked for.
     */
    @JvmStatic
    fun visibility(): Status2 = component().status

    @JvmStatic
    fun serviceBinder(): ServiceBinder = binder

    private val foreground: ForegroundSync by lazy { ForegroundSync() }

    /** Syncs the active account when the app returns to the foreground. */
    @JvmStatic
    fun foregroundSync(): ForegroundSync = foreground

    private val files: AppFiles by lazy { AppFiles(Evernote.getAppContext()) }

    /** Where the app keeps its files: the root folder, the accounts' folders, temp, cache, trash. */
    @JvmStatic
    fun file(): AppFiles = files

    private val http: OkHttpClient by lazy { OkHttpClient() }

    /** The one HTTP client the app's plain requests share (its connection pool and dispatcher). */
    @JvmStatic
    fun httpClient(): OkHttpClient = http

    /** The workspaces' flags (new workspaces seen, their tooltip). */
    @JvmStatic
    fun prefs(): WorkspacePreferenceSet = WorkspacePreferences

    /** The fingerprint / biometric unlock of the PIN lock, as the application component holds it. */
    @JvmStatic
    fun fingerprint(): BiometricAuthenticator = component().fingerprint

    /** The account's key in notification channel ids and intents: see com.evernote.client.AccountUtils. */
    @JvmStatic
    fun getAccountSortKey(account: Account2): Int = com.evernote.client.AccountUtils.getAccountSortKey(account)

    private val process: EvernoteProcess by lazy { EvernoteProcess() }

    /** The app's own process: kill, restart, sync. */
    @JvmStatic
    fun evernoteProcess(): EvernoteProcess = process

    /** Mainland-China locale (LocaleUtil). */
    @JvmStatic
    fun isChinaLocale(locale: Locale?): Boolean = LocaleUtil.isChinaLocale(locale)

    /** On a China locale the app waits for the user's consent to data use before it starts its work. */
    @JvmStatic
    fun shouldBlockUsage(context: Context): Boolean = LocaleUtil.isChinaDataRestricted(context)

    /** Records the user's answer to the China data-use dialog. */
    @JvmStatic
    fun setUsageAllowed(context: Context, allowed: Boolean) {
        LocaleUtil.setChinaDataAccepted(context, allowed)
    }

    /** The wall clock, for code that times or stamps what it does. */
    @JvmStatic
    fun clock(): TimeSource = SystemTimeSource

    /** Google Play services can be used on this device. */
    @JvmStatic
    fun isGooglePlayEnabled(): Boolean =
        component().firebase.getAvailability() == PlayServicesChecker.Availability.AVAILABLE

    /** Push messages come through Google Play services. */
    @JvmStatic
    fun isGcmSupported(): Boolean = isGooglePlayEnabled()

    /** Google Drive is reached through Google Play services. */
    @JvmStatic
    fun isDriveSupported(): Boolean = isGooglePlayEnabled()

    private val collectAvailability: app.collect.availability.CollectAvailability by lazy {
        app.collect.availability.CollectAvailabilityChecker(
            accountManager(),
            com.evernote.client.gtm.TestGroups(),
            app.util6.SystemTimeClock,
            com.evernote.android.collect.CollectManager.getInstance().storage,
            com.evernote.preferences.CollectPreferences,
            app.build.BuildChannel.CURRENT
        )
    }

    /** Whether Collect is on for this user (its availability rules: account, test group, age, block). */
    @JvmStatic
    fun collectAvailableHelper(): app.collect.availability.CollectAvailability = collectAvailability
}
