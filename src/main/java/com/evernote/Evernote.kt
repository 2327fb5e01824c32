/*
 * Runs as the Android Application object: it sets up process-wide services at start, answers
 * global questions for the rest of the app through static companion members, and reacts to
 * foreground, background and memory events. onCreate sets up dependency injection, Koin,
 * preferences and the router in a fixed order. It calls initializeApplication only once the
 * privacy policy is agreed. That method records version upgrades, starts SDKs, syncs and tracking,
 * and launches a background thread that runs performStartupTasks and the reminder checks over
 * about 25 seconds. The companion holds shared state such as the instance, the application
 * context, offline mode and the foreground flag, which onAppForeground and onAppBackground update.
 * Static getters that read the instance or context need onCreate to have run first.
 */
package com.evernote

import analytics2.BaseTracker
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.service.TalkAiNoteServiceImpl
import com.obnevio.ai.talk.service.TalkServiceImpl
import analytics2.ScreenInfo
import analytics2.SessionTracker
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteStatement
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDex
import androidx.work.Configuration
import com.clj.fastble.BleManager
import bootstrap.BootstrapProfile
import app.ext.sendAppBroadcast
import buildinfo.BuildInfo
import channel.ChannelUtils
import cleanup.CacheCleaner
import com.evernote.android.ce.formdialogrequest.CeDependencyHolder
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.session.CollectSessionInfo
import com.evernote.util.CollectSessionInfoImpl
import com.evernote.android.job.JobApi
import com.evernote.android.job.JobConfig
import com.evernote.android.job.JobManager
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.permissions.PermissionExplainLayer
import com.evernote.android.state.StateSaver
import com.evernote.common.util.MarketUtils
import com.evernote.client.Account2
import com.evernote.client.AccountStartupTasks
import com.evernote.client.ClientStartup
import com.evernote.client.gtm.GtmManager as GtmHelper
import com.evernote.client.analytics.PermissionStateListener as PermissionTracker
import com.evernote.client.tracker.Tracker
import com.evernote.lifecycle.LifecycleManager
import com.evernote.messages.EvernoteWebSocketService
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTrigger
import com.evernote.provider.AccountDbHelper
import com.evernote.provider.ResourceProvider
import com.evernote.storage.StorageHelper2
import com.evernote.task.sync.TaskSyncService
import com.evernote.ui.LGSmartBulletinWidget
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.NotebookCountHelper
import com.evernote.ui.helper.NotebookCursorAdapter
import com.evernote.ui.helper.NotesCountLoader
import com.evernote.ui.helper.ReminderLabelCallback
import com.evernote.ui.helper.ShortcutCursorHelper
import com.evernote.ui.helper.SyncStatus
import com.evernote.ui.helper.TagNoteCountHelper
import com.evernote.util.AccountUtils
import com.evernote.util.AppUpdater
import com.evernote.util.AppUpgrader
import com.evernote.util.CrashReporter
import com.evernote.util.DefaultFeatureModule
import com.evernote.util.DrawableUtil
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtil
import com.evernote.util.NotificationUtil
import com.evernote.util.PromoCodeManager
import com.evernote.util.ScanCardLauncher
import com.evernote.util.SvgImageCache
import com.evernote.util.TabletUtils
import com.evernote.util.TimeUtils
import com.evernote.util.UsageTracker
import com.evernote.util.WidgetTracker
import com.evernote.widget.WidgetBitmapCache
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.aaid.init.AutoInitHelper
import com.tencent.android.tpush.XGPushConfig
import com.tencent.mmkv.MMKV
import com.xiaojinzi.component.Component
import com.xiaojinzi.component.Config
import com.obnevio.abtest.AbTest
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.talk.service.AiTalkImageDependencies
import com.obnevio.ai.talk.service.AiTalkPickerDependencies
import com.obnevio.di.koinModule
import com.obnevio.di.cyrilin.CyriLinDi
import com.obnevio.discoveryinxiang.EverhubConfigManager
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.floatwindow.FloatWindowPermissions
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.ralverix.util.DotCleaner
import com.obnevio.ralverix.util.OnlineWriteTracker
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.honorCollect.HCController
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.localreminder.handler.CalendarReminderHandler
import com.obnevio.localreminder.handler.NoteReminderHandler
import com.obnevio.localreminder.handler.TaskLocalReminderHandler
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.membership.MembershipFetcher
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.MembershipManager2
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.privacy.YXURLStreamHandlerFactory
import com.obnevio.subapp.SubAppRouter as SubAppManager
import com.obnevio.subapp.model.SubAppInfo
import com.obnevio.peltelio.ai.utils.AiAssistantConfigUtil
import com.obnevio.peltelio.latex.LatexJsonLoader
import com.obnevio.time.TimeServiceLevelManager
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.FoldScreenUtils
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.wallet.WalletManager
import system.activity.ComponentHolder
import app.account.resolve.AccountResolver
import app.component.ComponentResolver
import app.config2.ConfigManager
import app.provider.SdCardUtil
import app.provider.ThumbnailStore
import featuremodule.FeatureModule
import joblog.JobLogRegistry
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.android.logger.AndroidLogger
import com.squareup.leakcanary.RefWatcher
import logging2.Logger2 as Logger
import broadcast.ContentClass
import app.notification.ChannelSetup
import app.preview.GlobalTemplateCacheHolder
import push.PushBinder
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import scan.ScanEntryPoint
import sdk.SdkConfig
import sdk.SdkManager
import sdkcontext.ContextAdapter
import startup.StartupPrefetcher
import app.account.SyncScheduler
import thumbnailcache.ThumbnailCacheManager
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import interceptor.AppEventBusHolder as HttpClient
import com.clj.fastble.utils.EvernoteUtils

/**
 * Implements the provider interfaces that libraries look up on the Application object: scan
 * launcher, feature module, WorkManager configuration and collect session info. It also holds the
 * app-wide ViewModelStore, and it receives foreground and background calls because onCreate
 * registers AppLifecycleCallbacks(this).
 */
open class Evernote : Application(), ScanEntryPoint.Provider, FeatureModule.Provider, AppLifecycleCallbacks.Listener,
        ComponentHolder, ViewModelStoreOwner, Configuration.Provider, CollectSessionInfo.Provider {

    /**
     * Stays null unless the leakCanary test pref is on during onCreate, in which case it is set to
     * RefWatcher.DISABLED.
     */
    private var leakWatcher: RefWatcher? = null
    /**
     * Lateinit, so it must be assigned before the startup thread started by initializeApplication
     * calls initGlobalChannels on it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channelSetup: ChannelSetup
    // The app-wide view models (ViewModelLocator) are asked for by the first screens, before the privacy agreement too.
    private val appViewModelStore = ViewModelStore()
    /**
     * True from the end of initializeApplication until the next onAppForeground. That method uses
     * it to tell the first foreground after launch from later ones, then clears it.
     */
    private var started = false
    /**
     * The Dagger graph is built on first access, which onCreate makes right after setting instance
     * and appContext; getComponent returns this same object afterwards.
     */
    private val componentHolder: Lazy<AppComponent> = lazy {
        val builder = DaggerAppComponent.Builder()
        builder.application(this)
        builder.build()
    }
    /**
     * Guards the second half of initializeApplication so SDK, job and preference setup run at most
     * once per Application instance; the steps before the check run on every call.
     */
    private var libraryInitialized = false
    /**
     * Cached results of isMotorolaTasksSupported and isMotoPrintSupported: 0 means not checked
     * yet, 1 means no activity resolved the intent, 2 means one did.
     */
    private var motoTasksSupport = 0
    private var motoPrintSupport = 0

    companion object {
        /**
         * Set in onCreate; getInstance throws a NullPointerException if called before that.
         */
        internal var instance: Evernote? = null
        /**
         * Set in onCreate and replaceable through setAppContext; getAppContext, isChinaBuild and
         * several background tasks dereference it with !!.
         */
        internal var appContext: Context? = null
        /**
         * Read and written only through the synchronized isInitialized and markInitialized.
         */
        private var s_bInitialized: Boolean = false
        @JvmField
        var channelId: String? = null
        /** The build's release channel (app.build.BuildChannel), as its ordinal. */
        @JvmField
        val releaseType: Int = app.build.BuildChannel.CURRENT.ordinal
        /**
         * Set by initializeApplication to true for release and public beta builds; when it is
         * false, event logging to the console is switched on.
         */
        private var s_bOfflineMode: Boolean = false
        private val LOGGER: Logger = Logger.forClass(Evernote::class.java)
        /**
         * Starts true so the app counts as foreground before the first lifecycle callback;
         * onAppForeground and onAppBackground flip it.
         */
        private var isForeground: Boolean = true
        private var isProcessing: Boolean = false
        /**
         * -2 means not loaded yet. isCrashRecent then reads LAST_CRASH_TIME once, where -1 means
         * no crash is stored.
         */
        private var lastCrashTime: Long = -2L
        /**
         * Serializes openOrCreateDatabase across threads, so creating a directory and opening a
         * file never interleave between two callers.
         */
        private val DB_LOCK = Any()
        /**
         * Loaded from svgCrashCountPref in initializeApplication and raised when an SVG crash flag
         * is found; three or more makes isSvgCrashLoop true.
         */
        @JvmField
        var svgCrashCount: Int = 0
        @JvmField
        var featureEnabled: Boolean = false
        /**
         * The raw resources that copyScriptFiles writes out into the script directory, one file
         * per entry.
         */
        private val scriptResources: Array<ScriptResource> = arrayOf(
                ScriptResource(com.obnevio.R.raw.js_note_script, ".note_script.js"),
                ScriptResource(com.obnevio.R.raw.js_edit_note_script, ".edit_note_script.js"))

        /**
         * With a selected bootstrap profile, only its name decides, and it must equal
         * "Evernote-China"; the locale is not consulted. Without a profile, the locale of
         * appContext decides, so appContext must already be set.
         */
        @JvmStatic
        val isChinaBuild: Boolean
            @JvmStatic
            get() {
                val bootstrapProfile: BootstrapProfile? = BootstrapManager.getInstance().getSelectedBootstrapProfile()
                val context = appContext
                return if (bootstrapProfile != null) "Evernote-China" == bootstrapProfile.getName()
                else LocaleUtil.isChinaLocale(context!!.resources.configuration.locale)
            }

        /**
         * Recounts every category for a non-null account, either on a new thread or on the
         * caller's thread. A null account is ignored.
         */
        @JvmStatic
        fun updateCounts(a: Account2?, inBackground: Boolean) {
            if (a != null) {
                if (inBackground)
                    updateCountsInBackground(a, true, true, true, true, true, true)
                else
                    computeAndSaveCounts(a, true, true, true, true, true, true)
            }
        }

        /**
         * Counts each requested category from local data and compares it with the value the
         * account info already holds. A count that matches, or that was not requested, becomes -1.
         * setCounts is called only when at least one value differs. For example, 120 notes counted
         * against a stored 120 gives -1, while 121 is passed on. Any exception is logged and
         * nothing is saved, even for counts already computed.
         */
        @JvmStatic
        fun computeAndSaveCounts(a: Account2?, countNotebooks: Boolean, countNotes: Boolean, countLinkedNotes: Boolean, countTags: Boolean, countPlaces: Boolean, countWorkchatNotes: Boolean) {
            try {
                System.currentTimeMillis()
                if (a == null) return
                var count: Int
                var daltetroCount: Int
                var samsungNotes: Int
                var lgQuickmemo: Int
                if (countNotes) {
                    val cursor = NoteListCursor(a)
                    count = cursor.countItemsFor(null)
                    // -1 marks the total as unchanged when passed to setCounts.
                    if (count == a.getAccountInfo().getNoteCount()) count = -1
                    cursor.reset()

                    // the daltetro, S Note and QMemo counts reuse one query builder
                    val cursor2 = NoteListCursor(a)
                    val builder = NoteQueryBuilder(a)
                    builder.setContentClasses(ContentClass.DALTETRO, ContentClass.DALTETRO_PDF)
                    daltetroCount = cursor2.countItemsFor(builder)
                    if (daltetroCount == a.getAccountInfo().getCount("NUMBER_OF_SKITCHES")) daltetroCount = -1

                    builder.setContentClasses(ContentClass.SAMSUNG_SNOTE)
                    samsungNotes = cursor2.countItemsFor(builder)
                    if (samsungNotes == a.getAccountInfo().getCount("NUMBER_OF_SNOTES")) samsungNotes = -1

                    builder.setContentClasses(ContentClass.LG_QMEMO)
                    lgQuickmemo = cursor2.countItemsFor(builder)
                    if (lgQuickmemo == a.getAccountInfo().getCount("NUMBER_OF_QMEMO_NOTES")) lgQuickmemo = -1

                    cursor2.reset()
                } else {
                    // Skipping notes leaves all four note-based counts at -1, the same as
                    // unchanged.
                    lgQuickmemo = -1
                    daltetroCount = -1
                    samsungNotes = -1
                    count = -1
                }

                var businessNotesCount = -1
                // Business note counts are taken only for business users; other users keep -1.
                if (countLinkedNotes && a.getAccountInfo().isBusinessUser()) {
                    val c2: NoteListCursor = LinkedNotebookCursorHelper(a)
                    val builder3 = NoteQueryBuilder(a)
                    builder3.setTypeAndGuid(7, null, true)
                    val count3 = c2.countItemsFor(builder3)
                    businessNotesCount = if (count3 == a.getAccountInfo().getCount("NUMBER_OF_BUSINESS_NOTES")) -1 else count3
                    c2.reset()
                }

                var locationsCount = -1
                if (countPlaces) {
                    val cursor3 = ReminderLabelCallback(a)
                    val placesCount = cursor3.count()
                    locationsCount = if (placesCount == a.getAccountInfo().getPlaceCount()) -1 else placesCount
                    cursor3.reset()
                }

                var tagCount = -1
                var businessNotebookCount = -1
                // The tag flag also drives the business notebook count.
                if (countTags) {
                    val c4 = TagNoteCountHelper(a)
                    val count4 = c4.countNotes()
                    tagCount = if (count4 == a.getAccountInfo().getTagCount()) -1 else count4
                    c4.reset()
                    val c3 = NotebookCountHelper(a)
                    val nbcount = c3.countNotes()
                    businessNotebookCount = if (nbcount == a.getAccountInfo().getBusinessNotebookCount()) -1 else nbcount
                    c3.reset()
                }

                var noteCount = -1
                var notebookCount = -1
                // The notebook flag also drives the total note count, which NotesCountLoader is
                // asked for with the business-user flag.
                if (countNotebooks) {
                    val c3 = NotebookCursorAdapter(a)
                    notebookCount = c3.queryCount()
                    if (notebookCount == a.getAccountInfo().getNotebookCount()) notebookCount = -1
                    c3.reset()

                    val c7 = NotesCountLoader(a)
                    noteCount = c7.getNoteCount(a.getAccountInfo().isBusinessUser())
                    if (noteCount == a.getAccountInfo().getTotalNoteCount()) noteCount = -1
                    c7.reset()
                }

                var shortcutCount = -1
                // The workchat flag controls the shortcut count.
                if (countWorkchatNotes) {
                    val c5 = ShortcutCursorHelper(a)
                    shortcutCount = c5.countItems()
                    if (shortcutCount == a.getAccountInfo().getShortcutCount()) shortcutCount = -1
                    c5.reset()
                }

                // When every value is -1, no write happens at all.
                if (count != -1 || businessNotesCount != -1 || locationsCount != -1 || tagCount != -1 || businessNotebookCount != -1
                        || notebookCount != -1 || noteCount != -1 || daltetroCount != -1 || samsungNotes != -1 || lgQuickmemo != -1
                        || shortcutCount != -1) {
                    a.getAccountInfo().setCounts(count, businessNotesCount, locationsCount, tagCount, businessNotebookCount,
                            notebookCount, noteCount, daltetroCount, samsungNotes, shortcutCount, lgQuickmemo)
                }
            } catch (e: Exception) {
                LOGGER.error("updateCounts error=", e)
            }
        }

        /**
         * Runs computeAndSaveCounts on a new, unpooled thread for each call, so overlapping calls
         * for the same account run in parallel.
         */
        @JvmStatic
        fun updateCountsInBackground(a: Account2?, countNotebooks: Boolean, countNotes: Boolean, countLinkedNotes: Boolean, countTags: Boolean, countPlaces: Boolean, countWorkchatNotes: Boolean) {
            val t = object : Thread() {
                override fun run() {
                    computeAndSaveCounts(a, countNotebooks, countNotes, countLinkedNotes, countTags, countPlaces, countWorkchatNotes)
                }
            }
            t.start()
        }

        /**
         * Works on a new thread. If auto sync had been stopped for inactivity, it removes that
         * flag and calls setSyncable(context, false). In every case it records the current time as
         * last_launch_time.
         */
        @JvmStatic
        fun resetSyncAlarm(context: Context) {
            val t = object : Thread() {
                override fun run() {
                    val preferences = AppPreferences.getAppPreferences(context)
                    if (AppPreferences.getAppPreferences(context).getBoolean("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY", false)) {
                        LOGGER.info("Sync alarm Re-enabled", null)
                        preferences.edit().remove("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY").apply()
                        SyncScheduler.getInstance().setSyncable(context, false)
                        Logger.forClass(javaClass).info(StringBuilder("Sync alarm Re-enabled,").append(appContext).toString(), null)
                    }
                    preferences.edit().putLong("last_launch_time", System.currentTimeMillis()).apply()
                }
            }
            t.start()
        }

        @JvmStatic
        fun notifyLeakWatcher(context: Context?, watched: Any?) {
            // Does nothing unless the leakCanary test pref is on.
            if (!AppPrefs.TestPrefs.leakCanary.value) {
                return
            }
            if (context != null && context.applicationContext != null && watched != null) {
                val watcher = (context.applicationContext as Evernote).leakWatcher
            }
        }

        /**
         * Returns a random (version 4) UUID as its 36-character string form.
         */
        @JvmStatic
        fun randomUuid(): String {
            return UUID.randomUUID().toString()
        }

        /**
         * Throws a NullPointerException if called before onCreate has set the instance.
         */
        @JvmStatic
        fun getInstance(): Evernote {
            return instance!!
        }

        /**
         * Throws a NullPointerException if called before onCreate or setAppContext has set the
         * context.
         */
        @JvmStatic
        fun getAppContext(): Context {
            return appContext!!
        }

        /**
         * Whether the Play Store can show the Play services page. False without building the
         * intent when Google Play is turned off; the intent is only checked, not started.
         */
        @JvmStatic
        fun openPlayServicesStore(context: Context): Boolean {
            if (!AccountUtils.isGooglePlayEnabled()) {
                return false
            }
            // The market: URI is tied to the com.android.vending package. The result is whatever
            // DisplayUtils.canStartActivity reports for this intent.
            val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"))
            playStoreIntent.setPackage("com.android.vending")
            return DisplayUtils.canStartActivity(context, playStoreIntent)
        }

        /**
         * Whether Play services can be used: available, or missing with an error the user can
         * resolve (for the update case only when the Play Store can open), and installed.
         */
        @JvmStatic
        fun hasPlayServices(context: Context): Boolean {
            if (!AccountUtils.isGooglePlayEnabled()) {
                return false
            }
            val availability = GoogleApiAvailability.getInstance()
            val playServicesIndicator = availability.isGooglePlayServicesAvailable(context)
            // 0 is ConnectionResult.SUCCESS, which goes straight to the install check.
            if (playServicesIndicator != 0) {
                if (availability.isUserResolvableError(playServicesIndicator)) {
                    // ConnectionResult code 2 is SERVICE_VERSION_UPDATE_REQUIRED. It counts as
                    // usable only if the Play Store page can open; other resolvable codes fall
                    // through to the install check.
                    if (playServicesIndicator == 2) {
                        if (!openPlayServicesStore(context)) {
                            return false
                        }
                    }
                    LOGGER.debug("hasPlayServices(): available. user resolvable error $playServicesIndicator", null)
                } else {
                    LOGGER.debug("hasPlayServices(): not available. non user resolvable error $playServicesIndicator", null)
                    return false
                }
            } else {
                LOGGER.debug("hasPlayServices(): available. $playServicesIndicator", null)
            }
            // The Google Play Services package must be installed.
            return MarketUtils.isPackageInstalled(context, "com.google.android.gms")
        }

        @JvmStatic
        fun isCrashRecent(now: Long): Boolean {
            // The stored crash time is loaded only on the first call. Later calls reuse the cached
            // value, so a crash time written to preferences afterwards is not seen here.
            if (lastCrashTime == -2L) {
                lastCrashTime = AppPreferences.getLong("LAST_CRASH_TIME", -1L)
            }
            val crashTime = lastCrashTime
            // Recent means a time is stored and TimeUtils.isOlderThan(crashTime, now) returns
            // false.
            return crashTime != -1L && !TimeUtils.isOlderThan(crashTime, now)
        }

        /**
         * For example, two recorded SVG crashes give false and a third gives true.
         */
        @JvmStatic
        fun isSvgCrashLoop(): Boolean {
            return svgCrashCount >= 3
        }

        @JvmStatic
        @Synchronized
        fun isInitialized(): Boolean {
            return s_bInitialized
        }

        @JvmStatic
        fun isForeground(): Boolean {
            return isForeground
        }

        /** True while the app is in the foreground (as [isForeground]). */
        @JvmStatic
        fun isActive(): Boolean = isForeground

        @JvmStatic
        @Synchronized
        fun isProcessing(): Boolean {
            return isProcessing
        }

        /**
         * Internal builds can force the answer through memoryConstrainedOverride when that pref
         * exists. Otherwise the answer is PromoCodeManager.fetchPreloadFlag(false), read after
         * getInstance has been called with the app context.
         */
        @JvmStatic
        fun isMemoryConstrained(): Boolean {
            if (AccountUtils.features().isInternalBuild()) {
                val override = AppPrefs.TestPrefs.memoryConstrainedOverride
                if (override.exists()) {
                    return override.value
                }
            }
            PromoCodeManager.getInstance(appContext)
            return PromoCodeManager.fetchPreloadFlag(false)
        }

        @JvmStatic
        fun isOfflineMode(): Boolean {
            return s_bOfflineMode
        }

        @JvmStatic
        @Synchronized
        fun markInitialized() {
            s_bInitialized = true
        }

        /**
         * The work runs on a new thread, so the caller returns at once. For each account, a failed
         * thumbnail compaction is logged and temp file cleanup still runs. A failure in
         * cleanOldTempFiles reaches the outer catch and ends the loop for the remaining accounts.
         */
        @JvmStatic
        fun runInactiveTasks() {
            try {
                Thread(Runnable {
                    try {
                        for (account in AccountUtils.accountManager().getAccounts()) {
                            try {
                                LOGGER.info("runInactiveTasks:trying to compact thumbnails", null)
                                val startTime = System.nanoTime()
                                ThumbnailStore.compactDataStore(account)
                                // Elapsed nanoseconds divided by 1,000,000 gives milliseconds; for
                                // example, 250,000,000 ns logs 250.
                                LOGGER.info("runInactiveTasks:done compacting thumbnails time = "
                                        + (System.nanoTime() - startTime) / 1000000L, null)
                            } catch (e: Throwable) {
                                LOGGER.error("runInactiveTasks", e)
                            }
                            ResourceProvider.cleanOldTempFiles(account)
                        }
                    } catch (e: Throwable) {
                        LOGGER.error("runInactiveTasks :: failed to clean temp files", e)
                    }
                }).start()
            } catch (e: Throwable) {
                LOGGER.error("runInactiveTasks", e)
            }
        }

        /**
         * Asks MessageManager to show any dialog tied to the deep-link trigger point for this
         * account, using the stored application context.
         */
        @JvmStatic
        fun onDeepLink(a: Account2) {
            LOGGER.info("App was deep-linked.", null)
            System.currentTimeMillis()
            MessageManager.getInstance().showDialogIfNeeded(appContext, a, MessageTrigger.TriggerPoint.FROM_DEEP_LINK)
        }

        /**
         * Replaces the context that getAppContext and the background tasks use.
         */
        @JvmStatic
        fun setAppContext(context: Context?) {
            appContext = context
        }

        @JvmStatic
        @Synchronized
        fun setProcessing(processing: Boolean) {
            isProcessing = processing
        }

        /**
         * Same as onDeepLink, but for the notification trigger point.
         */
        @JvmStatic
        fun onNotificationTapped(account: Account2) {
            LOGGER.info("Notifications tapped.", null)
            System.currentTimeMillis()
            MessageManager.getInstance().showDialogIfNeeded(appContext, account, MessageTrigger.TriggerPoint.FROM_NOTIFICATIONS)
        }
    }

    /**
     * Pairs a raw resource id with the file name it is written under.
     */
    internal class ScriptResource(@JvmField val rawResId: Int, @JvmField val fileName: String)

    /**
     * Rewrites each script file from its raw resource on every call: an existing file is deleted
     * first, and a failure for one script is logged without stopping the next. performStartupTasks
     * calls it only when an account exists.
     */
    private fun copyScriptFiles() {
        for (script in scriptResources) {
            try {
                val file = File(AccountUtils.file().getScriptDirPath() + "/" + script.fileName)
                if (file.exists()) {
                    file.delete()
                }
                FileUtils2.copyStream(applicationContext.resources.openRawResource(script.rawResId), file)
            } catch (e: Exception) {
                LOGGER.error("Cannot generate files, error=", e)
            }
        }
    }

    /**
     * Writes the flag only if the key was never set. For example, a previousVersion of 2031000
     * lies in 0..2032063, so false is stored, while -1 or 2032064 stores true. The value goes into
     * the caller's editor and is saved only when the caller applies it.
     */
    private fun updateNoteHistoryGuideFlag(preferences: SharedPreferences, editor: SharedPreferences.Editor, previousVersion: Int) {
        if (!preferences.contains("native_note_history_home_guide_shown")) {
            // the guide is considered shown for fresh installs and unknown versions
            editor.putBoolean("native_note_history_home_guide_shown", !(previousVersion >= 0 && previousVersion < 2032064))
        }
    }

    override fun getScanLauncher(): ScanEntryPoint {
        return ScanCardLauncher()
    }

    /**
     * Turns off Huawei and XG push auto-init before anything else runs. initializeApplication
     * turns both back on, and onCreate calls it only once the privacy policy is agreed. MultiDex
     * is installed after the base context is attached.
     */
    protected override fun attachBaseContext(base: Context?) {
        AutoInitHelper.setAutoInitEnabled(base, false)
        XGPushConfig.setAutoInit(false)
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun getFeatureModule(): FeatureModule {
        return DefaultFeatureModule()
    }

    override fun createCollectSessionInfo(): CollectSessionInfo {
        return CollectSessionInfoImpl()
    }

    /**
     * Appends one database path per account, from getAllAccounts(true), after the system's own
     * list; for example, 2 system files and 3 accounts give 5 entries. Any failure returns just
     * the system list.
     */
    override fun databaseList(): Array<String> {
        val defaultDatabases = super.databaseList()
        try {
            val accounts = AccountUtils.accountManager().getAllAccounts(true)
            val newList = arrayOfNulls<String>(defaultDatabases.size + accounts.count())
            System.arraycopy(defaultDatabases, 0, newList, 0, defaultDatabases.size)
            var i = defaultDatabases.size
            for (a in accounts) {
                newList[i] = File(AccountDbHelper.getDbFilePath(this, a.getAccountInfo())).toString()
                i++
            }
            @Suppress("UNCHECKED_CAST")
            return newList as Array<String>
        } catch (e: Exception) {
            LOGGER.error("Couldn't get the user db", e)
            return defaultDatabases
        }
    }

    /**
     * Builds the Dagger component if nothing has touched it yet; otherwise returns the one
     * onCreate created.
     */
    override fun getComponent(): Any {
        return componentHolder.value
    }

    override fun getViewModelStore(): ViewModelStore {
        return appViewModelStore
    }

    /**
     * Designates com.obnevio as the process in which WorkManager schedules its work.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setDefaultProcessName("com.obnevio")
                .build()
    }

    /**
     * onCreate calls this only after the privacy policy is agreed. It returns at once in a forked
     * process. The steps up to the card request run on every call; everything after the
     * libraryInitialized check runs once per instance.
     */
    fun initializeApplication() {
        if (CrashReporter.getAppStartComponent().forked) {
            LOGGER.info("Forked process, stop application initialization", null)
            return
        }

        SessionTracker.getInstance().touchSession()

        // Switches on the push SDKs that attachBaseContext kept off.
        AutoInitHelper.setAutoInitEnabled(this, true)
        AutoInitHelper.doAutoInit(this)
        XGPushConfig.setAutoInit(true)
        XGPushConfig.enableAutoStart(this, true)

        val context = applicationContext

        BuildInfo.init(context, null)

        val config = SdkConfig.Builder()
        config.setLogEnabled(true)
        config.setDebugEnabled(true)
        config.setReportEnabled(true)
        config.setContextProvider(ContextAdapter(context))
        SdkManager.init(config.build())

        // Double-checked creation. The unlocked check skips the lock in the common case, and the
        // locked check keeps two threads from both creating the manager.
        if (EverRecCardManager.instance == null) {
            synchronized(EverRecCardManager.Companion) {
                if (EverRecCardManager.instance == null) {
                    EverRecCardManager.instance = EverRecCardManager(applicationContext)
                    GalleryUtils.logEverRecCardInfo("Manager SDK 初始化完成")
                } else {
                    GalleryUtils.logEverRecCardWarn("Manager SDK 已初始化，跳过")
                }
            }
        } else {
            GalleryUtils.logEverRecCardWarn("Manager SDK 已初始化，跳过")
        }

        // Uses the current account's service URL and auth token. The request is sent on every
        // call, before the libraryInitialized guard, and its result goes to a Card callback.
        val baseUrl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl()
        val cardRequest = HttpClient.getInstance().get()
        cardRequest.addHeader("auth", AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken())
        cardRequest.url(baseUrl + "/third/discovery/client/restful/public/blog-user/new-liked-counter-on-user-blog-note")
        cardRequest.execute(Card(this))

        if (libraryInitialized) {
            LOGGER.info("Ths library been initialized, stop application initialization", null)
            return
        }
        libraryInitialized = true

        val bleClient = BleManager.getInstance()
        EvernoteUtils.debugLogEnabled = false
        bleClient.init(this)

        // The job logger is registered under the JobConfig class lock. GCM is turned off as a job
        // API before JobManager.create runs, so the manager is created with that setting already
        // in place.
        val jobLogger = EvernoteJobCreator.JobLogger()
        synchronized(JobConfig::class.java) {
            JobLogRegistry.add(jobLogger)
        }
        JobConfig.g(true)
        JobConfig.setApiEnabled(JobApi.GCM, false)
        JobManager.create(this).addJobCreator(EvernoteJobCreator())

        PermissionHelper.getInstance().addListener(PermissionTracker())

        SyncScheduler.scheduleSyncAlarmIfApplicable(this)

        CollectManager.create(this)

        // Written directly here, without the lock that setProcessing takes.
        isProcessing = false

        val appPreferences = AppPreferences.getAppPreferences(this)
        // Counts this launch, whether or not an upgrade follows.
        AppPrefs.launchCount.add(1)

        val prefs = AppPreferences.getAppPreferences(this)

        LOGGER.info(StringBuilder("VERSION_CODE: 2032064 BUILD_TYPE: ")
                .append(BuildInfo.getInstance(this).getProperty(BuildInfo.Key.BUILD_TYPE)).toString(), null)

        // Check for upgrade
        val editor = prefs.edit()
        var isUpgrade = false
        var prefsChanged = false
        // A stored version other than 2032064 is an upgrade. For example, a stored 2031000 writes
        // 2032064, keeps 2031000 as prev_version_code and sets isUpgrade. With no stored version
        // the version is written, but isUpgrade stays false.
        if (prefs.contains("version_code")) {
            val upgradedFrom = prefs.getInt("version_code", -1)
            if (2032064 != upgradedFrom) {
                editor.putInt("version_code", 2032064)
                // A stored -1 is not copied to prev_version_code.
                if (upgradedFrom != -1) {
                    editor.putInt("prev_version_code", upgradedFrom)
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
                updateNoteHistoryGuideFlag(prefs, editor, upgradedFrom)
                LOGGER.info("UPGRADE_FROM: $upgradedFrom", null)
                prefsChanged = true
                isUpgrade = true
            }
        } else {
            editor.putInt("version_code", 2032064)
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
            updateNoteHistoryGuideFlag(prefs, editor, -1)
            prefsChanged = true
        }

        // Versions below 2, including the default 0, are moved to 2 with feature_discovery_viewed
        // reset to false, so this happens once per device at this level.
        val previousVersion = prefs.getInt("feature_discovery_version", 0)
        if (2 > previousVersion) {
            editor.putInt("feature_discovery_version", 2)
                    .putBoolean("feature_discovery_viewed", false)
            prefsChanged = true
        }

        // All edits above are saved in one apply, and only if something changed.
        if (prefsChanged) {
            editor.apply()
        }

        s_bOfflineMode = BuildInfo.getInstance(getAppContext()).isReleaseBuild() || BuildInfo.getInstance(getAppContext()).isPublicBeta()

        // The current default handler is passed into IgnorableExceptionHandler, so that handler
        // keeps a reference to it.
        Thread.setDefaultUncaughtExceptionHandler(com.evernote.util.crash.IgnorableExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))

        if (!s_bOfflineMode) {
            AppPrefs.TestPrefs.logGaTrackEventsToConsole.setValue(true)
            Tracker.setEventLogging(true)
        }
        GtmHelper.getInstance().init(isUpgrade)

        // Runs on its own thread, off the startup path. A failure to enable the new-note
        // notification is logged, and AutoCaptureCapable.init still runs afterwards.
        class NewNoteNotificationRunnable : Runnable {
            override fun run() {
                val pref = AppPrefs.newNoteNotification
                if (!pref.value) {
                    pref.setValue(false)
                }

                try {
                    NotificationUtil.enableNewNoteNotificationIfRequired(appContext)
                } catch (e: Exception) {
                    LOGGER.error("exception on call enableNewNoteNotificationIfRequired():", e)
                }

                AutoCaptureCapable.init()
            }
        }

        val cannible = NewNoteNotificationRunnable()
        val t = Thread(cannible)
        t.start()

        // True when the app preferences hold any entry at all; together with the version check it
        // tells old data apart from a clean install.
        val hadPreviousPreferences = AppPreferences.getAppPreferences(this).all.size > 0
        val upgradeFromOldVersion =
                hadPreviousPreferences && AppPreferences.getAppPreferences(this).contains("version_code")
        if (AccountUtils.features().isEnabled()) {
            LOGGER.info("onCreate(): bHadNonEmptyPreferences = $hadPreviousPreferences; bHadVersionInPreferences = $upgradeFromOldVersion", null)
        }

        val svgCrashPref = AppPrefs.svgCrashCountPref
        svgCrashCount = svgCrashPref.value
        // preferences or accounts without a stored version mean an upgrade from an old version
        val needsUpgradeHandling = !upgradeFromOldVersion && (hadPreviousPreferences || AccountUtils.accountManager().hasAccount())
        // Upgrade handling receives the previous version for a detected upgrade, or -1 when only
        // old data without a version was found. The stored SVG crash count drops to 0, or to 2 if
        // it had reached 3. A looping device therefore needs one more SVG crash to reach 3 again.
        if (isUpgrade || needsUpgradeHandling) {
            AppUpgrader.onAppUpgrade(if (isUpgrade) appPreferences.getInt("prev_version_code", 0) else -1, 2032064)
            svgCrashPref.setValue(if (!isSvgCrashLoop()) 0 else 2)
            SvgImageCache.clearCrashFlags(appContext)
        }

        // A crash flag left by SvgImageCache means the last run died during SVG work. The crash is
        // tracked as a unique event, the flag cleared, and the count raised and stored; for
        // example, 1 becomes 2.
        if (SvgImageCache.hasCrashedDuringSvg(appContext)) {
            LOGGER.info("It would seem that the app crashed while getting an SVG, reporting unique GA", null)
            Tracker.trackUniqueEvent(AppPreferences.getDefaultPreferences(), "internal_android", "crash", "complex_SVG")
            SvgImageCache.clearCrashFlags(appContext)
            svgCrashPref.setValue(++svgCrashCount)
        }

        LOGGER.info(StringBuilder("SVG crash count:").append(svgCrashCount).toString(), null)

        // A crash while no screen was shown left only this flag (CrashDialogHandler): its report goes out now, without logs.
        if (AppPrefs.sendCrashesOnStartup.value) {
            com.evernote.util.crash.CrashReportSender.sendPreviousCrashes(false)
        }

        // heavier startup work runs on a background thread with delays
        val cannible2: Runnable = object : Runnable {
            override fun run() {
                // Accounts whose sync status is 0 get a new SyncStatus before anything else;
                // isPayingUserLoggedIn is only logged.
                val iterator = AccountUtils.accountManager().getAccounts().iterator()
                var isPayingUserLoggedIn = false
                while (iterator.hasNext()) {
                    val account = iterator.next() as Account2
                    isPayingUserLoggedIn = isPayingUserLoggedIn or account.getAccountInfo().isPayingUser()
                    if (account.getAccountInfo().getSyncStatus().status == 0) {
                        val status = SyncStatus(account, -1, 3)
                        account.getAccountInfo().setSyncStatus(status)
                    }
                }
                LOGGER.info("onCreate - isPayingUserLoggedIn = $isPayingUserLoggedIn", null)
                channelSetup.initGlobalChannels(getAppContext())

                try {
                    // The sleeps stagger the work. Prefetching starts about 1 s in, startup tasks
                    // about 5 s in, and reminder checks and the APP_STARTED broadcast about 25 s
                    // in, plus the time each step itself takes.
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                StartupPrefetcher.start(appContext)
                try {
                    Thread.sleep(4000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                performStartupTasks()

                val builder = StringBuilder("Manufacturer: ")
                val manufacturer = Build.MANUFACTURER
                LOGGER.info(builder.append(manufacturer).toString(), null)
                // On any manufacturer other than LGE, the LG widget component is disabled without
                // killing the app. This call repeats on every launch.
                if (!"LGE".equals(manufacturer, ignoreCase = true)) {
                    try {
                        appContext!!.packageManager.setComponentEnabledSetting(
                                ComponentName("com.obnevio", LGSmartBulletinWidget::class.java.name),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                    } catch (e: Exception) {
                        LOGGER.error("Error trying to disable LG widget", e)
                    }
                }

                try {
                    Thread.sleep(20000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                try {
                    // Reminder boot checks, widget tracking and the APP_STARTED broadcast happen
                    // only when an account exists. An exception skips the rest of this block, but
                    // ClientStartup still starts.
                    if (AccountUtils.accountManager().hasAccount()) {
                        TaskLocalReminderHandler.getSharedInstance().requestBootCheck()
                        CalendarReminderHandler.sharedInstance.requestBootCheck()
                        NoteReminderHandler.sharedInstance.requestBootCheck()
                        LOGGER.info("App:started ReminderService", null)
                        LOGGER.info("com.obnevio.action.APP_STARTED broadcast sent", null)
                        WidgetTracker.trackWidgets(appContext)
                        this@Evernote.sendAppBroadcast(Intent("com.obnevio.action.APP_STARTED"))
                    }
                } catch (e: Exception) {
                    LOGGER.error("exception:", e)
                }

                ClientStartup.start()
            }
        }
        val initTrd = Thread(cannible2)
        initTrd.start()

        // Saved config files are loaded into the map first, then a refresh is requested.
        ConfigManager.getInstance().generateMapFromSavedFiles()
        ConfigManager.getInstance().refresh()
        UsageTracker.instance.start(applicationContext)

        // push_status is "1" when notifications are enabled and "0" otherwise.
        val hasPermission = if (NotificationManagerCompat.from(this).areNotificationsEnabled()) 1 else 0
        val props: HashMap<String, String> = HashMap()
        props["push_status"] = hasPermission.toString()
        // A foldable reports "2" even if it would also count as a tablet, because the fold check
        // comes first.
        val isPad = when {
            FoldScreenUtils.isFoldDevice() -> "2"
            TabletUtils.isTablet() -> "1"
            else -> "0"
        }
        props["is_pad"] = isPad
        props["android_id"] = BaseTracker.getAndroidId()
        props["encrypted_android_id"] = BaseTracker.getEncryptedAndroidId()
        ScreenInfo.addScreenInfo(props, resources)

        Tracker.trackEvent("app_launch", "launch", " ", null, props)
        // Marks this launch for onAppForeground, which then skips the updater check and task sync
        // that the following lines start.
        started = true

        AppUpdater.checkOnLaunch(this)

        TaskSyncService.enqueueSync(true, false)
        MaterialSyncService.startSyncAll()
        NodeGraphSyncService.startSync()

        // "No_Channel" is passed to ChannelUtils as the default value.
        channelId = ChannelUtils.getChannel(applicationContext, "No_Channel")
        LOGGER.info(StringBuilder("yx_channel channel = ").append(channelId).toString(), null)
        QuickNoteHelper.stopSharingNotes(null)
        DotCleaner.startCleanup()
        LibrarySyncService.startSync()

        DarkModeUtils.applyDarkModeSetting()

        // The bind and its token event happen only while PushBinder reports itself unbound.
        if (!PushBinder.isBound()) {
            PushBinder.bind()
            Tracker.trackEvent("push_notification", "push", "push_notification_token", null)
        }

        // Whether XG push may pull up other apps comes from remote config and defaults to false.
        XGPushConfig.enablePullUpOtherApp(getAppContext(),
                ConfigManager.getInstance().getValue("xg_push_enable_pull_up_other_app", false))

        SubAppManager.registerSource(SubAppInfo.EVER_TASK.source)
        SubAppManager.registerSource(SubAppInfo.VOICE_NOTE.source)
        SubAppManager.registerSource(SubAppInfo.GALAXY.source)

        OnlineWriteTracker.checkPendingRecord()

        // A/B tests are fetched only when an account exists.
        if (AccountUtils.accountManager().hasAccount()) {
            AbTest.fetchAllTests()
        }

        // Posted 2 s later on the main looper, so the LaTeX data refresh runs after the rest of
        // this method.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                LatexJsonLoader.getInstance().refresh()
            }
        }, 2000L)

        AiAssistantConfigUtil.setupWithApolloConfig()
        AiAssistantConfigUtil.fetchAiSwitchStatus()
    }

    /**
     * Runs on the startup thread about 5 s after launch. With an account, it recounts each account
     * synchronously, runs its startup tasks, reschedules sync and rewrites the script files. The
     * cache cleaner runs in all cases. Any Throwable is logged and skips the remaining steps.
     */
    protected fun performStartupTasks() {
        try {
            DrawableUtil.preload(applicationContext)
            if (AccountUtils.accountManager().hasAccount()) {
                for (account in AccountUtils.accountManager().getAccounts()) {
                    updateCounts(account, false)
                    AccountStartupTasks.run(account)
                }
                SyncScheduler.scheduleSyncAlarmIfApplicable(this)
                copyScriptFiles()
            }
            CacheCleaner.clean()
        } catch (e: Throwable) {
            LOGGER.error(e, null)
        }
    }

    /**
     * Synchronized so the one-time intent lookup and its cached result are shared safely by
     * threads. An activity that resolves the PRINT action with type application/skia-metafile
     * caches 2; otherwise 1 is cached.
     */
    @Synchronized
    fun isMotoPrintSupported(): Boolean {
        if (motoPrintSupport == 0) {
            val intent = Intent("com.directoffice.android.intent.action.PRINT")
            intent.setType("application/skia-metafile")
            var uri: URI? = null
            try {
                uri = URI("")
            } catch (e: Exception) {
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val resInfo = intent.resolveActivity(packageManager)
            LOGGER.info("isMotoPrintSupported() - $resInfo", null)
            if (resInfo != null) {
                motoPrintSupport = 2
            } else {
                motoPrintSupport = 1
            }
        }
        return motoPrintSupport == 2
    }

    /**
     * Same caching as the print check, but for the Motorola taskify action.
     */
    @Synchronized
    fun isMotorolaTasksSupported(): Boolean {
        if (motoTasksSupport == 0) {
            val intent = Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY")
            val resInfo = intent.resolveActivity(packageManager)
            if (resInfo != null) {
                motoTasksSupport = 2
            } else {
                motoTasksSupport = 1
            }
        }
        return motoTasksSupport == 2
    }

    /**
     * Order matters here. WebView's data directory and MMKV are set up first. instance and
     * appContext are set before the Dagger injection and Koin start. Preferences are initialized
     * before super.onCreate and the lifecycle callbacks. Full startup runs only after the privacy
     * policy is agreed; before that, only saved config is loaded.
     */
    override fun onCreate() {
        var processName: String? = null
        try {
            // Finds this process's name by matching its pid against the running processes. The
            // name stays null if the list is missing or the lookup fails.
            val pid = android.os.Process.myPid()
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (am != null) {
                val procs = am.runningAppProcesses
                if (procs != null && procs.size > 0) {
                    for (process in procs) {
                        if (process.pid == pid) {
                            processName = process.processName
                            break
                        }
                    }
                }
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // each process needs its own WebView data directory
                WebView.setDataDirectorySuffix(processName)
            }
        } catch (e: Exception) {
            LOGGER.error("initWebViewDataDir error", e)
        }
        // A failure to initialize MMKV is ignored.
        try {
            MMKV.initialize(this)
        } catch (_: Exception) {
        }
        appContext = applicationContext
        // Set before the injection and Koin start, so code run from them can use getInstance and
        // getAppContext.
        instance = this
        componentHolder.value.inject2(this)
        // The account components (the screens' parts) are found through the account of the screen.
        val accountResolver = AccountResolver(componentHolder.value.accountRegistry)
        ComponentResolver.registerActivityFactory(accountResolver)
        ComponentResolver.registerFragmentFactory(accountResolver)

        // Fills every CeDependencyHolder slot before Koin and the router are started.
        CeDependencyHolder.apmDeps = this
        CeDependencyHolder.imageDeps = AiTalkImageDependencies()
        CeDependencyHolder.pickerDeps = AiTalkPickerDependencies()
        CeDependencyHolder.httpDeps = HttpClient.getInstance()
        CeDependencyHolder.pushDeps = PushDependencies

        // Koin gets the application context and the two modules. The INFO logger set by
        // androidLogger is then replaced by an AndroidLogger at Level.NONE, so Koin logs nothing.
        val androidLoggerLevel = Level.INFO
        val koinApplication = KoinApplication.init()
        koinApplication.androidContext(this)
        koinApplication.androidLogger(androidLoggerLevel)
        koinApplication.logger(AndroidLogger(Level.NONE))
        koinApplication.modules(koinModule, CyriLinDi.module)
        startKoin(koinApplication)

        // A URL stream handler factory is installed only when there is no account and the privacy
        // policy is not agreed. java.net.URL accepts a factory once per JVM and throws an Error on
        // a second call. Before installing it, the factory registers its agreement receiver.
        if (!AccountUtils.accountManager().hasAccount() && !PrivacyPolicy.isPrivacyAgreed()) {
            val mYXURLStreamHandlerFactory = YXURLStreamHandlerFactory()
            mYXURLStreamHandlerFactory.registerAgreeReceiver()
            URL.setURLStreamHandlerFactory(mYXURLStreamHandlerFactory)
        }

        BuildInfo.loadBuildProperties(com.obnevio.R.raw.build_prop)

        val prefs = AppPreferences.getDefaultPreferences()

        // Copies all prefs. Internal builds also add the test prefs, and any missing test prefs
        // get their defaults first.
        val cacheObjects = ArrayList(AppPrefs.ALL_PREFS)

        if (AccountUtils.features().isInternalBuild()) {
            for (o in AppPrefs.TEST_PREFS) {
                if (!o.exists()) {
                    o.initDefault()
                }
            }
            cacheObjects.addAll(AppPrefs.TEST_PREFS)
        }

        // Existing prefs are left as stored. Of the missing ones, the install time is copied from
        // LAST_VERSION_INSTALL_TIME in the default preferences (or its default), resetOnLaunch
        // gets its default, openDefault follows isUpgradePending, and the rest stay unset.
        for (cacheObj in cacheObjects) {
            if (cacheObj.exists()) {
                continue
            }

            if (cacheObj === AppPrefs.lastVersionInstallTime) {
                val lastVerInstallTime = prefs.getLong("LAST_VERSION_INSTALL_TIME", AppPrefs.lastVersionInstallTime.getDefault() as Long)
                AppPrefs.lastVersionInstallTime.setValue(lastVerInstallTime)
                if (AccountUtils.features().isInternalBuild()) {
                    AppPrefs.LOGGER.info("init - initialized install time with " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(lastVerInstallTime)), null)
                }
            } else if (cacheObj === AppPrefs.resetOnLaunch) {
                cacheObj.initDefault()
            } else if (cacheObj === AppPrefs.TestPrefs.openDefault) {
                AppPrefs.TestPrefs.openDefault.setValue(AccountUtils.features().isUpgradePending())
            }
        }

        DarkModeUtils.applyDarkModeSetting()

        // Runs after the preference setup and dark mode, and before the lifecycle callbacks are
        // registered.
        super.onCreate()
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks(this))

        if (AppPrefs.TestPrefs.traceur.value) {
            com.tspoon.traceur.Traceur.enableLogging()
        }

        if (AppPrefs.TestPrefs.leakCanary.value) {
            leakWatcher = RefWatcher.DISABLED
            LOGGER.info("Installing LeakCanary...", null)
        }

        // The test flag is cleared before the crash is posted, so only one launch crashes, about 2
        // s after onCreate.
        val res = AppPrefs.TestPrefs.crashOnStart
        if (res.value) {
            res.setValue(false)
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    throw RuntimeException("Crashing for testing")
                }
            }, 2000L)
        }

        PermissionHelper.init(this)
        LifecycleManager.register(this)
        AppInitHelper.application = this
        AppInitHelper.talkService = TalkServiceImpl()
        AppInitHelper.talkServiceClient = TalkAiNoteServiceImpl()
        // The pen screens read CalraZoDeviceInfo.instance as made; it caches the device records only.
        CalraZoDeviceInfo.getInstanceOrCreate()
        PermissionExplainLayer.setEnabled(AiFeatureGate.isHuaweiChannel())

        GlobalTemplateCacheHolder.preloadIfLoggedIn()

        // The RxJava error handler is installed only when the trial has expired or location
        // services are enabled; every error it receives goes to CrashReporter.
        if (AccountUtils.features().isTrialExpired() || AccountUtils.features().isLocationServiceEnabled()) {
            RxJavaPlugins.setErrorHandler(Consumer<Throwable> { throwable ->
                if (throwable !is io.reactivex.exceptions.UndeliverableException && throwable !is io.reactivex.exceptions.OnErrorNotImplementedException) {
                    CrashReporter.reportException(throwable)
                } else {
                    CrashReporter.reportException(throwable)
                }
            })
        }

        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true)

        // Router setup: the repeat-check interceptor filters a repeated route within 1000 ms,
        // modules register themselves, and Component.check runs right after init.
        Component.init(false, Config
                .with(this)
                .useRouteRepeatCheckInterceptor(true)
                .routeRepeatCheckDuration(1000L)
                .tipWhenUseApplication(true)
                .optimizeInit(true)
                .autoRegisterModule(true)
                .build()
        )
        Component.check()
        // Without agreement, initializeApplication is not run here, and only the saved config
        // files are loaded into the config map.
        if (PrivacyPolicy.isPrivacyAgreed()) {
            initializeApplication()
        } else {
            ConfigManager.getInstance().generateMapFromSavedFiles()
        }
    }

    /**
     * Saves pending online-write records before the base class runs; Android calls onTerminate
     * only on emulated processes, not on production devices.
     */
    override fun onTerminate() {
        LOGGER.info("App::onTerminate()", null)
        OnlineWriteTracker.saveRecordToPref()
        super.onTerminate()
    }

    /**
     * The two levels are checked separately. TRIM_MEMORY_UI_HIDDEN clears the thumbnail, widget
     * bitmap and SVG bitmap caches, and TRIM_MEMORY_RUNNING_CRITICAL drops the global template
     * cache. Other levels only reach the base class.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ThumbnailCacheManager.getInstance().clear()
            WidgetBitmapCache.getCache().evictAll()
            SvgImageCache.clearBitmapCache()
        }
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            GlobalTemplateCacheHolder.destroy("onTrimMemory level:$level")
        }
    }

    /**
     * Names under the app's SD card path are opened here; other names, including empty or null
     * ones, go to the default implementation. If the card path lookup throws, the external storage
     * root is used as the prefix.
     */
    override fun openOrCreateDatabase(name: String?, mode: Int, factory: SQLiteDatabase.CursorFactory?): SQLiteDatabase? {
        synchronized(DB_LOCK) {
            val evernoteSDCardPath: String = try {
                AccountUtils.file().getSdCardPath()
            } catch (e: Exception) {
                Environment.getExternalStorageDirectory().path
            }
            LOGGER.verbose("+++++++++openOrCreateDatabase()::start$name\n::evernoteSDcardPath=$evernoteSDCardPath", null)
            if (TextUtils.isEmpty(name) || !name!!.startsWith(evernoteSDCardPath)) {
                return super.openOrCreateDatabase(name, mode, factory)
            }
            // A path on external storage is opened only while the card is mounted. The parent
            // directory is created first; for example, a/b/c.db creates a/b.
            if (!StorageHelper2.isExternalPath(applicationContext, name) || SdCardUtil.isMounted(this)) {
                val directory = name.substring(0, name.lastIndexOf(File.separatorChar))
                File(directory).mkdirs()
                try {
                    // thrown only to log where the database gets created
                    throw IOException()
                } catch (e: Exception) {
                    LOGGER.verbose("openOrCreateDatabase: DB creation stack trace", e)
                    val db = SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.CREATE_IF_NECESSARY)
                    val builder = StringBuilder().append("Synchronous=")
                    var stmt: SQLiteStatement? = null
                    val synchronous = try {
                        stmt = db.compileStatement("PRAGMA synchronous")
                        stmt.simpleQueryForLong()
                    } finally {
                        stmt?.close()
                    }
                    LOGGER.info(builder.append(synchronous).append("+++++++++++++++").toString(), null)
                    val builder2 = StringBuilder().append("Journal=")
                    var journalStmt: SQLiteStatement? = null
                    val journal = try {
                        try {
                            journalStmt = db.compileStatement("PRAGMA journal_mode")
                            journalStmt.simpleQueryForString()
                        } catch (e2: SQLiteDatabaseLockedException) {
                            ""
                        }
                    } finally {
                        journalStmt?.close()
                    }
                    LOGGER.info(builder2.append(journal).append("+++++++++++++++").toString(), null)
                    return db
                }
            }
        }
        // Reached when the path is on external storage and the card is not mounted.
        return null
    }

    /**
     * The first foreground after launch skips the updater check and syncs that
     * initializeApplication just started, and fetches the Everhub config instead. Later
     * foregrounds run the updater check and the syncs. Personal info is requested only on that
     * first foreground, and only for a logged-in user with the discovery homepage enabled.
     */
    override fun onAppForeground() {
        SessionTracker.getInstance().onResume()

        if (!started) {
            AppUpdater.checkOnResume(this)
            TaskSyncService.startSync()
            NodeGraphSyncService.startSync()
        } else {
            EverhubConfigManager.getInstance().fetchConfig()
        }
        if (started && UserInfoManager.isLoggedIn()
                && ConfigManager.getInstance().getValue("discovery_homepage_visible", false)) {
            UserInfoManager.getInstance().requestPersonalInfo()
        }

        started = false
        isForeground = true

        // The WebSocket service is stopped and then started again for all accounts on every
        // foreground; a failure to start it is only logged.
        val intent = Intent(getAppContext(), EvernoteWebSocketService::class.java)
        getAppContext()!!.stopService(intent)

        try {
            EvernoteWebSocketService.startForAccounts(appContext, AccountUtils.accountManager().getAccounts())
        } catch (e: Exception) {
            LOGGER.warn("Error refreshing WebSocketService", e)
        }

        ConfigManager.refreshIfStale()

        // Wallet data loads only for accounts that are not restricted and are China accounts.
        if (!AccountUtils.accountManager().getAccount().getAccountInfo().isRestrictedUser()
                && AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            WalletManager.getInstance().loadBalances()
            WalletManager.getInstance().loadAvailableTime()
            WalletManager.getInstance().loadPasscodeSetting()
            WalletManager.getInstance().loadAccountInfo()
        }

        MembershipManager.getInstance().refreshAll()

        // The recording flag is cleared before an SoldeLio screen is launched, so only one
        // foreground transition opens it.
        if (SoldeLioManager.getInstance().isRecording) {
            SoldeLioManager.getInstance().isRecording = false
            // A running SoldeLio service opens the audio detail screen; otherwise the audio list
            // opens.
            if (SoldeLioUtils.isSoldeLioServiceRunning()) {
                SoldeLioCoreActivity.launchAudioDetail(this)
            } else {
                SoldeLioCoreActivity.launch(this, "ever_pods_audio_list", true)
            }
        }

        TimeServiceLevelManager.fetchUserInfo()
        MembershipFetcher.fetch()
        MembershipManager2.fetch()
    }

    /**
     * Marks the app as background before any window work, then tells HCController to abort its
     * login.
     */
    override fun onAppBackground() {
        SessionTracker.getInstance().onPause()

        isForeground = false

        // The record float window is shown only while the SoldeLio service runs and overlay
        // permission is granted.
        if (SoldeLioUtils.isSoldeLioServiceRunning() && FloatWindowPermissions.hasPermission(this)) {
            FloatWindowRegistry.getWindow(FloatWindowType.RECORD).show()
        }

        HCController.onAbortLogin()
    }
}
