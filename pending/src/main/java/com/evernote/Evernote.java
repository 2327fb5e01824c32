/*
 * Acts as the app's process-wide entry point. It boots the application in onCreate, holds static
 * state that the rest of the app reads, and offers static helpers for note counts, Play Services
 * checks and cleanup. The static state covers the context and instance, the foreground and
 * background flags, and the crash and deep-link timestamps. onCreate runs in a fixed order:
 * identify the process, set up preference defaults, call the platform onCreate, register lifecycle
 * and job machinery, record version upgrades, then hand slow work to background threads with
 * staged delays. Per-account counts are recomputed by updateCountsSync and written back only when
 * some value differs from the stored one.
 */
package com.evernote;

import com.evernote.util.FileUtils2;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.session.CollectSessionInfo;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.StateSaver;
import com.evernote.api.bootstrap.AccountInfo;
import com.evernote.billing.BillingUtil;
import com.evernote.build.ChannelReader;
import com.evernote.client.Account2;
import com.evernote.client.AccountStartupTasks;
import com.evernote.client.LinkedSyncService;
import com.evernote.client.ReminderService;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.client.analytics.PermissionStateListener;
import com.evernote.client.upgrade.UpgradeTracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.config.AppPreferences;
import com.evernote.database.DatabaseFiles;
import com.evernote.eninkcontrol.config.InkFeatureToggle;
import com.evernote.extensions.startup.tasks.DeferredTasks;
import com.evernote.messages.CardStateManager;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.LaunchEvent;
import com.evernote.monitor.AppMonitor;
import com.evernote.notifications.NotificationsManager;
import com.evernote.platform.service.provider.ServiceProvider;
import com.evernote.provider.DatabaseState;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.ThumbnailCompactor;
import com.evernote.provider.UserDatabaseHelper;
import com.evernote.publicinterface.ContentClass;
import com.evernote.shared.base.common.log.Logger;
import com.evernote.shared.base.component.ComponentOwner;
import com.evernote.lifecycle.LifecycleManager;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.LGSmartBulletinWidget;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.AudioNoteHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DueTaskHelper;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.ListSettings;
import com.evernote.ui.helper.NoteListFilter;
import com.evernote.ui.helper.NoteSectionHelper;
import com.evernote.ui.helper.ScanNoteHelper;
import com.evernote.ui.helper.TagHelper;
import com.evernote.ui.helper.TaskHelper;
import com.evernote.ui.helper.WrNoteHelper;
import com.evernote.ui.helper.cache.MemoryCache;
import com.evernote.ui.workspace.detail.WorkspaceDetailHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.AppStateTracker;
import com.evernote.util.BitmapUtil;
import com.evernote.util.CollectSessionInfoImpl;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtil;
import com.evernote.util.Global;
import com.evernote.util.NotificationPrefs;
import com.evernote.util.PCodeManager;
import com.evernote.util.PublicGlobal;
import com.evernote.util.ServiceProviderImpl;
import com.evernote.util.SessionTracker;
import com.evernote.util.StartupTasks;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpgradeHandler;
import com.evernote.util.WidgetTracker;
import com.evernote.util.sync.SyncAlarm;
import com.evernote.util.sync.SyncJobs;
import com.evernote.widget.WidgetBitmapCache;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.DiscoveryManager;
import com.obnevio.discoveryinxiang.support.UserProfileManager;
import com.obnevio.ralverix.sync.DotSyncManager;
import com.obnevio.ralverix.util.DotTrimmer;
import com.obnevio.library.http.LibrarySyncService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Serves as the factory for service providers and collect session info, as the host passed to
 * BaseDataBase, and as a component owner whose component is built lazily.
 */
public class Evernote extends Application implements ServiceProvider.Factory, CollectSessionInfo.Provider, BaseDataBase.AppHost, ComponentOwner {

    /**
     * Set in onCreate only after the plugin-process check, so in that process getInstance stays
     * null and getAppContext stays null unless setAppContext was called.
     */
    private static Evernote instance;
    protected static Context appContext;
    /**
     * Read and written only through the synchronized isInitialized and markInitialized; it is set
     * once and never cleared in this class.
     */
    private static boolean initialized = false;
    protected static final Logger LOG = Logger.of(Evernote.class);
    /**
     * Starts true; handleResume clears it and markActive sets it again, and isActive reads it
     * without synchronization.
     */
    private static boolean inForeground = true;
    private static boolean inBackground = false;
    /**
     * -2 means not yet read from preferences and -1 means no crash time is stored; isCrashRecent
     * loads it lazily on its first call.
     */
    private static long lastCrashTime = -2;

    /**
     * Serializes every openOrCreateDatabase call so two threads cannot create the same
     * external-storage database at the same time.
     */
    private static final Object dbLock = new Object();
    /**
     * Loaded from Pref.SVG_CRASH_COUNT in onCreate, possibly lowered on upgrade and raised after a
     * detected SVG crash; three or more counts as repeated.
     */
    public static int svgCrashCount = 0;
    public static boolean debugEnabled = false;
    public static String channelName;

    /**
     * -1 until a deep link is opened, so isRecentDeepLink is false before then and true for 600000
     * ms (ten minutes) afterwards.
     */
    private static long deepLinkTime = -1;
    /**
     * Starts at 0, a time long past, so isRecentNotificationTap stays false until
     * onNotificationTapped records a tap.
     */
    private static long notificationTapTime;
    /**
     * Computed in onCreate from the channel data as preinstalled or OEM build; analytics are
     * switched on at startup only when this is false.
     */
    private static boolean specialDevice;

    private h.v.a.a leakWatcher;
    /**
     * True from the end of onCreate until the first handleResume, which uses it to tell the first
     * resume after launch from later ones.
     */
    private boolean appLaunched = false;

    /**
     * The component is built on first access, either by the inject call in onCreate or by
     * getComponent, and the builder is given this application; later accesses reuse the same
     * instance.
     */
    private Lazy<EventDispatcher> componentLazy = LazyKt.lazy(new Function0<EventDispatcher>() {
        @Override
        public EventDispatcher invoke() {
            EventDispatcherImpl.Builder builder = new EventDispatcherImpl.Builder(null);
            builder.application(Evernote.this);
            return builder.build();
        }
    });

    /**
     * Not assigned anywhere in this class, yet the startup thread in onCreate calls init on it, so
     * it must already hold a value when that thread reaches the call.
     */
    NotificationsManager notificationHelper;
    WorkspaceDetailHelper workspaceDetailHelper;

    /**
     * Pairs a raw resource id with the dotted file name it is copied to under the files path.
     */
    static class ScriptResource {
        public int rawResId;
        public String fileName;

        public ScriptResource(int rawResId, String fileName) {
            this.rawResId = rawResId;
            this.fileName = fileName;
        }
    }

    /**
     * Both scripts are deleted and rewritten on every deferred init of a logged-in session, so
     * each such launch reinstalls the current raw resources.
     */
    static final ScriptResource[] scriptResources = new ScriptResource[] {
            new ScriptResource(R.raw.js_note_script, ".note_script.js"),
            new ScriptResource(R.raw.js_edit_note_script, ".edit_note_script.js") };

    /**
     * Replaces the context that getAppContext returns; onCreate assigns it again from
     * getApplicationContext unless it returns early in the plugin process.
     */
    @SuppressWarnings("SameParameterValue")
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setInBackground(boolean inBackground) {
        Evernote.inBackground = inBackground;
    }

    /**
     * Stores the tap time read by isRecentNotificationTap and reports a launch from notifications
     * for the given account.
     */
    public static void onNotificationTapped(Account2 account) {
        LOG.debug("Notifications tapped.", null);
        notificationTapTime = System.currentTimeMillis();
        CardStateManager.getInstance().onAppLaunched(appContext, account, LaunchEvent.Source.FROM_NOTIFICATIONS);
    }

    /**
     * When a bootstrap profile is present it decides alone, and its name must equal the literal
     * checked here. Only when there is no profile does the device's configured locale decide,
     * through AccountUtils.isChinaLocale.
     */
    public static boolean isChinaLocale() {
        AccountInfo info = BootstrapManager.getInstance().getBootstrapProfile();
        return info != null ? "Evernote-China".equals(info.getName()) : AccountUtils.isChinaLocale(appContext.getResources().getConfiguration().locale);
    }

    /**
     * A null account is ignored. The flag selects the thread, not the counts: true starts a new
     * thread through updateCountsInBackground, false computes on the caller's thread, and either
     * way all six count groups are requested.
     */
    public static void updateNoteCounts(final Account2 currentAccount, final boolean sync) {
        if (currentAccount != null) {
            if (sync) {
                updateCountsInBackground(currentAccount, true, true, true, true, true, true);
            } else {
                updateCountsSync(currentAccount, true, true, true, true, true, true);
            }
        }
    }

    /**
     * Recomputes each requested group of counts from the local database and compares it with the
     * value stored on the account. A count equal to the stored one is replaced by -1, and groups
     * not requested stay -1, so -1 marks a slot with no new value. setCounts is called only if at
     * least one slot differs from -1. Any exception is logged and drops the whole update,
     * including counts already computed.
     */
    public static void updateCountsSync(Account2 currentAccount,
                                        boolean countTaskify,
                                        boolean countWorkspace,
                                        boolean countBusiness, 
                                        boolean countAudio,
                                        boolean countSingle, 
                                        boolean countScan) {
        try {
            //noinspection unused
            long tm = System.currentTimeMillis();
            if (currentAccount == null) {
                return;
            }
            int nbCount = -1;
            int sketchCount = -1;
            int snoteCount = -1;
            int qmemoCount = -1;
            // The workspace group counts all notes with no filter, then the DALTETRO_INK and
            // DALTETRO_PDF classes, SNOTE and QMEMO, reusing one filter whose content classes are
            // replaced before each query.
            if (countWorkspace) {
                EntityHelper entityHelper = new EntityHelper(currentAccount);
                nbCount = entityHelper.getNoteCount(null);
                // Example: with 40 notes stored on the account and 40 counted, nbCount becomes -1
                // and the total is not rewritten; with 41 counted, 41 is passed to setCounts.
                if (nbCount == currentAccount.info().getNoteCount()) {
                    nbCount = -1;
                }
                // The helper used for the unfiltered total is closed, and a fresh one is opened
                // for the filtered queries.
                entityHelper.close();
                entityHelper = new EntityHelper(currentAccount);
                NoteListFilter filter = new NoteListFilter(currentAccount);
                filter.setContentClasses(ContentClass.Values.DALTETRO_INK, ContentClass.Values.DALTETRO_PDF);
                sketchCount = entityHelper.getNoteCount(filter);
                if (sketchCount == currentAccount.info().getCount("NUMBER_OF_SKITCHES")) {
                    sketchCount = -1;
                }
                filter.setContentClasses(ContentClass.Values.SNOTE);
                snoteCount = entityHelper.getNoteCount(filter);
                if (snoteCount == currentAccount.info().getCount("NUMBER_OF_SNOTES")) {
                    snoteCount = -1;
                }
                filter.setContentClasses(ContentClass.Values.QMEMO);
                qmemoCount = entityHelper.getNoteCount(filter);
                if (qmemoCount == currentAccount.info().getCount("NUMBER_OF_QMEMO_NOTES")) {
                    qmemoCount = -1;
                }
                entityHelper.close();
            }
            int businessNoteCount = -1;
            // Runs only for business accounts, even when countBusiness is true.
            if (countBusiness && currentAccount.info().isBusinessAccount()) {
                EntityHelper nsh = new NoteSectionHelper(currentAccount);
                NoteListFilter filter = new NoteListFilter(currentAccount);
                filter.setFilter(7, null, true);
                businessNoteCount = nsh.getNoteCount(filter);
                if (businessNoteCount == currentAccount.info().getCount("NUMBER_OF_BUSINESS_NOTES")) {
                    businessNoteCount = -1;
                }
                nsh.close();
            }
            int tagCount = -1;
            if (countSingle) {
                TagHelper tagHelper = new TagHelper(currentAccount);
                tagCount = tagHelper.getCount();
                if (tagCount == currentAccount.info().getTagCount()) {
                    tagCount = -1;
                }
                tagHelper.close();
            }
            int audioCount = -1;
            int wrCount = -1;
            // The audio flag also covers the WrNoteHelper count.
            if (countAudio) {
                AudioNoteHelper audioHelper = new AudioNoteHelper(currentAccount);
                audioCount = audioHelper.getCount();
                if (audioCount == currentAccount.info().getAudioNoteCount()) {
                    audioCount = -1;
                }
                audioHelper.close();
                WrNoteHelper wrHelper = new WrNoteHelper(currentAccount);
                wrCount = wrHelper.getCount();
                if (wrCount == currentAccount.info().getWrCount()) {
                    wrCount = -1;
                }
                wrHelper.close();
            }
            int taskCount = -1;
            int dueTaskCount = -1;
            // The countTaskify flag covers both the task count and the due-task count; the
            // due-task helper is told whether the account is a business account.
            if (countTaskify) {
                TaskHelper taskHelper = new TaskHelper(currentAccount);
                taskCount = taskHelper.getCount();
                if (taskCount == currentAccount.info().getTaskCount()) {
                    taskCount = -1;
                }
                taskHelper.close();
                DueTaskHelper dueTaskHelper = new DueTaskHelper(currentAccount);
                dueTaskCount = dueTaskHelper.getCount(currentAccount.info().isBusinessAccount());
                if (dueTaskCount == currentAccount.info().getDueTaskCount()) {
                    dueTaskCount = -1;
                }
                dueTaskHelper.close();
            }
            int sc = -1;
            if (countScan) {
                ScanNoteHelper snoteHelper = new ScanNoteHelper(currentAccount);
                sc = snoteHelper.getCount();
                if (sc == currentAccount.info().getScanCount()) {
                    sc = -1;
                }
                snoteHelper.close();
            }
            // Skips the write when every slot is -1, that is, when nothing changed or nothing was
            // requested.
            if (nbCount != -1 || businessNoteCount != -1
                    || tagCount != -1 || audioCount != -1
                    || wrCount != -1 || taskCount != -1
                    || dueTaskCount != -1 || sketchCount != -1
                    || snoteCount != -1 || qmemoCount != -1 || sc != -1) {
                currentAccount.info().setCounts(nbCount, businessNoteCount, tagCount, audioCount, wrCount,
                        taskCount, dueTaskCount, sketchCount, snoteCount, sc, qmemoCount);
            }
        } catch (Exception e) {
            LOG.error("updateCounts error=", e);
        }
    }

    /**
     * Runs updateCountsSync on a new thread for each call and returns at once; concurrent calls
     * for the same account are not coordinated here, and errors are only logged inside
     * updateCountsSync.
     */
    public static void updateCountsInBackground(final Account2 currentAccount,
                                                final boolean countTaskify,
                                                final boolean countWorkspace,
                                                final boolean countBusiness, 
                                                final boolean countAudio,
                                                final boolean countSingle,
                                                final boolean countScan) {
        new Thread() {
            @Override
            public void run() {
                updateCountsSync (currentAccount, countTaskify, countWorkspace, countBusiness, 
                        countAudio, countSingle, countScan);
            }
        }.start();
    }

    /**
     * Does its preference work on a new thread. If sync was stopped for inactivity, the flag is
     * removed and the sync alarm rescheduled. The launch time is stored in every case, after that
     * check.
     */
    public static void recordLaunchTime(final Context ctx) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences appPrefs = AppPrefs.getPrefs(ctx);
                if (SyncAlarm.isStoppedDueToInactivity(ctx)) {
                    LOG.debug("Sync alarm Re-enabled", null);
                    // make sure reset the flag
                    appPrefs.edit().remove("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY").apply();
                    SyncAlarm.getInstance().schedule(ctx, false);
                    h.c.a.a.a.E(getClass(), h.c.a.a.a.b2("Sync alarm Re-enabled,"), Evernote.appContext, null);
                }
                long now = System.currentTimeMillis();
                // Saved with apply, so the write completes asynchronously.
                appPrefs.edit().putLong("last_launch_time", now).apply();
            }
        }.start();
    }
    /**
     * Recent means opened no more than 600000 ms (ten minutes) ago; with the initial -1 the result
     * is false.
     */
    public static boolean isRecentDeepLink() {
        return deepLinkTime >= 0 && !TimeUtils.hasElapsed(deepLinkTime, 600000L);
    }
    /**
     * Uses the same ten-minute window for notification taps.
     */
    public static boolean isRecentNotificationTap() {
        return notificationTapTime >= 0 && !TimeUtils.hasElapsed(notificationTapTime, 600000L);
    }

    public static void maybeWatchObject(Context context, Object object) {
        if (!Pref.AppFlags.LEAK_CANARY.isEnabled()) return;
        if (context != null && context.getApplicationContext() != null && object != null) {
            h.v.a.a watcher = ((Evernote) context.getApplicationContext()).leakWatcher;
        }
    }

    /**
     * Runs at most once per seven days: the stored check time is compared with now minus seven
     * days. It is updated before the check itself, so an exception later in the method still
     * prevents a repeat on the next launch.
     */
    static void checkPlayServicesAvailability(Context context) {
        if (Pref.PLAY_SERVICES_CHECK_TIME.get() <= System.currentTimeMillis() - (TimeUnit.DAYS.toMillis(7))) {
            Pref.PLAY_SERVICES_CHECK_TIME.set(System.currentTimeMillis());
            boolean userRecoverable = false;
            int check = com.google.android.gms.common.d_2.j().h(context, com.google.android.gms.common.e_2.a_4);
            // userRecoverable stays false for status 0 and is computed only for non-zero statuses.
            if (check != 0) {
                com.google.android.gms.common.d_2.j();
                userRecoverable = com.google.android.gms.common.k_2.j(check);
            }
            String availability;
            // Each listed status becomes a label with the recoverable flag added by the helper. An
            // unlisted status uses the default form, for example status 7 with false gives
            // "unknown_7_false".
            switch(check) {
                case 0:
                    availability = "success";
                    break;
                case 1:
                    availability = h.c.a.a.a.H1("service_missing_", userRecoverable);
                    break;
                case 2:
                    availability = h.c.a.a.a.H1("service_version_update_required_", userRecoverable);
                    break;
                case 3:
                    availability = h.c.a.a.a.H1("service_disabled_", userRecoverable);
                    break;
                case 9:
                    availability = h.c.a.a.a.H1("service_invalid_", userRecoverable);
                    break;
                case 18:
                    availability = h.c.a.a.a.H1("service_updating_", userRecoverable);
                    break;
                default:
                    availability = "unknown_" + check + "_" + userRecoverable;
                    break;
            }
            AnalyticsTracker.trackEvent("internal_android", "GooglePlayServices_available", availability, null);
        }
    }
    /**
     * Returns false when Google Play is disabled for the build. Otherwise it builds a view intent
     * for the Play Services store listing, restricts it to the store package, and returns whatever
     * DisplayUtils.canStartActivity reports for that intent.
     */
    public static boolean openPlayServicesStore(Context context) {
        if (!AccountUtils.isGooglePlayEnabled()) {
            return false;
        }

        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
        playStoreIntent.setPackage("com.android.vending");
        return DisplayUtils.canStartActivity(context, playStoreIntent);
    }

    /**
     * Each script is deleted and copied again from its raw resource; a failure on one file is
     * logged and the loop moves on to the next.
     */
    private void copyScriptFiles() {
        for (ScriptResource scriptResource : scriptResources) {
            try {
                File destFile = new File(Global.file().getFilesPath() + "/" + scriptResource.fileName);
                if (destFile.exists()) {
                    destFile.delete();
                }
                FileUtils2.copyStream(getApplicationContext().getResources().openRawResource(scriptResource.rawResId), destFile);
            } catch (Exception e) {
                LOG.error("Cannot generate files, error=", e);
            }
        }
    }

    /**
     * Returns a random (version 4) UUID in its 36-character hyphenated string form.
     */
    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
    public static Evernote getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reads LAST_CRASH_TIME from preferences on the first call only and caches it, so later calls
     * reuse the cached value even if the preference changes. Returns false when no crash was
     * stored (-1); otherwise it returns true while fewer than milliSeconds have elapsed since that
     * time.
     */
    public static boolean isCrashRecent(long milliSeconds) {
        if (lastCrashTime == -2) {
            lastCrashTime = AppPrefs.getLong("LAST_CRASH_TIME", -1L);
        }
        return lastCrashTime != -1 && !TimeUtils.hasElapsed(lastCrashTime, milliSeconds);
    }

    /**
     * Three or more recorded SVG crashes count as repeated; onCreate lowers the count to 2 on
     * upgrade in that case.
     */
    public static boolean hasRepeatedSvgCrashes() {
        return svgCrashCount >= 3;
    }

    /**
     * Returns true only when Google Play is enabled for the build, the availability status is
     * success or a user-resolvable error, and the Play Services package is installed. For
     * resolvable status 2, labelled version update required in checkPlayServicesAvailability, the
     * store intent must also be startable. Other resolvable statuses are only logged.
     */
    public static boolean hasPlayServices(Context context) {
        if (!AccountUtils.isGooglePlayEnabled()) {
            return false;
        }
        // Check whether Google Play Services is available.
        int playServicesIndicator = com.google.android.gms.common.d_2.j().h(context, com.google.android.gms.common.e_2.a_4);
        if (playServicesIndicator != 0) {
            if (com.google.android.gms.common.k_2.j(playServicesIndicator)) {
                if (playServicesIndicator == 2) {
                    if (!openPlayServicesStore(context)) {
                        return false;
                    }
                }
                h.c.a.a.a.K("hasPlayServices(): available. user resolvable error ", playServicesIndicator,
                        LOG, null);
            } else {
                h.c.a.a.a.K("hasPlayServices(): not available. non user resolvable error ", playServicesIndicator,
                        LOG, null);
                return false;
            }
        } else {
            h.c.a.a.a.K("hasPlayServices(): available. ", playServicesIndicator,
                    LOG, null);
        }

        // The Google Play Services package must be installed.
        if (!MarketUtils.isPackageInstalled(context, "com.google.android.gms")) {
            return false;
        }

        return true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Always returns the public Global instance and prints the release type on every call.
     */
    @NonNull
    public static Global getReleaseInfo() {
        Logger.print("[Evernote] release type = public");
        return PublicGlobal.INSTANCE;
    }

    /**
     * Reflects inForeground, which markActive sets and handleResume clears.
     */
    public static boolean isActive() {
        return inForeground;
    }

    public static synchronized boolean isInBackground() {
        return inBackground;
    }
    /**
     * On internal builds, an explicitly set PRELOAD flag wins. Otherwise, and on every other
     * build, the result is PCodeManager's preload flag with false as the default, after
     * PCodeManager.getInstance has been called with the app context.
     */
    public static boolean isFeatureEnabled() {
        if (Global.features().isInternalBuild()) {
            if (Pref.AppFlags.PRELOAD.isSet()) {
                return Pref.AppFlags.PRELOAD.isEnabled();
            }
        }
        PCodeManager.getInstance(appContext);
        return PCodeManager.fetchPreloadFlag(false);

    }
    public static boolean isSpecialDevice() {
        return specialDevice;
    }

    /**
     * Pairs with isInitialized; both synchronize on the class.
     */
    public static synchronized void markInitialized() {
        initialized = true;
    }

    /**
     * Compacts thumbnails and cleans temporary files of every account on a separate thread.
     */
    public static void runInactiveTasks() {
        // The outer try covers only creating and starting the thread.
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (Account2 account : Global.accountManager().getAccounts()) {
                            // A compaction failure for one account is logged, and temp-file
                            // cleanup for that account still runs. A failure in cleanup or in
                            // listing accounts ends the whole loop through the outer catch.
                            try {
                                LOG.debug("runInactiveTasks:trying to compact thumbnails", null);
                                final long tm0 = System.nanoTime();

                                ThumbnailCompactor.compact(account);

                                final long tm1 = System.nanoTime();
                                // The nanoTime difference divided by 1,000,000 gives whole
                                // milliseconds; for example, 2,500,000 ns is logged as 2.
                                LOG.debug("runInactiveTasks:done compacting thumbnails time = "
                                                + ((tm1 - tm0) / 1000000), null);

                            } catch (Throwable t) {
                                LOG.error("runInactiveTasks", t);
                            }
                            ProviderUtils.cleanOldTempFiles(account);

                        }
                    } catch (Throwable t) {
                        LOG.error("runInactiveTasks :: failed to clean temp files", t);
                    }

                }

            }).start();
        } catch (Throwable t) {
            LOG.error("runInactiveTasks", t);
        }
    }
    /**
     * Stores the time read by isRecentDeepLink and reports a deep-link launch for the given
     * account.
     */
    public static void onDeepLinkOpened(Account2 account) {
        LOG.debug("App was deep-linked.", null);
        deepLinkTime = System.currentTimeMillis();
        CardStateManager.getInstance().onAppLaunched(appContext, account, LaunchEvent.Source.FROM_DEEP_LINK);
    }

    @Override
    @NonNull
    public ServiceProvider createServiceProvider() {
        return new ServiceProviderImpl();
    }

    @Override
    @NonNull
    public CollectSessionInfo createCollectSessionInfo() {
        return new CollectSessionInfoImpl();
    }

    /**
     * Extends the platform's database list with each account's user database path, using the
     * accounts from getAccountList(true). Example: with 2 platform databases and 3 accounts the
     * result has 5 entries, with the accounts at indexes 2 to 4. If the account lookup or path
     * building throws, only the platform list is returned.
     */
    @Override
    public String[] databaseList() {
        String[] origDatabaseList = super.databaseList();
        try {
            List<Account2> accountList = Global.accountManager().getAccountList(true);
            String[] combinedDatabaseList = new String[origDatabaseList.length + accountList.size()];
            System.arraycopy(origDatabaseList, 0, combinedDatabaseList, 0, origDatabaseList.length);
            int i = origDatabaseList.length;
            for (Account2 account : accountList) {
                combinedDatabaseList[i] =
                        new File(UserDatabaseHelper.getUserDatabasePath(Evernote.this, account.info())).toString();
                i++;
            }
            return combinedDatabaseList;
        } catch (Exception e) {
            LOG.error("Couldn't get the user db", e);
        }
        return origDatabaseList;
    }

    /**
     * Returns the lazily built component, building it on the first call.
     */
    @Override
    public Object getComponent() {
        return componentLazy.getValue();
    }

    /**
     * Billing is set up only when Google Play is enabled, and exceptions are logged and swallowed.
     * The startup thread in onCreate calls this at different times for paying and non-paying
     * users.
     */
    protected void initGoogleAppBilling(){
        try {
            if (AccountUtils.isGooglePlayEnabled()) {
                //Initialize the Google billing.
                BillingUtil.initializeGoogleIAPBilling(getApplicationContext());
            }
        } catch (Exception e) {
            LOG.error("initGoogleAppBilling - exception thrown: ", e);
        }
    }

    /**
     * Runs on the startup thread from onCreate. Global startup tasks run first. When logged in,
     * each account gets a count update on this same thread (false) followed by its startup tasks,
     * then the sync alarm is scheduled if needed and the scripts are copied. Deferred tasks run
     * whether or not a user is logged in. Any Throwable stops the remaining steps and is logged.
     */
    protected void performDeferredInit() {
        try {
            StartupTasks.run(getApplicationContext());

            if (Global.accountManager().isLoggedIn()) {
                for (Account2 account : Global.accountManager().getAccounts()) {
                    updateNoteCounts(account, false);
                    AccountStartupTasks.run(account);
                }
                SyncAlarm.scheduleIfNeeded(this);
                copyScriptFiles();
            }
            DeferredTasks.run();
        } catch (Throwable t) {
            LOG.error(t, null);
        }
    }

    /**
     * onCreate runs in every process of the app, so it first finds this process's name by matching
     * its pid against the running processes. That name gates the early return for the plugin
     * process and the push-token registration at the end.
     */
    @Override
    public void onCreate() {
        int pid = android.os.Process.myPid();
        String processName = null;

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        // The package name is stored into static fields before the plugin check, here and in
        // attachBaseContext; exceptions are printed and do not stop startup.
        try {
            h.l.a.f.b.a = h.l.a.f.a.c = getPackageName();

            if (q.i_2.d(this)) {
                h.l.a.d.a.a("iReaderPro-plugin", "initPlugWhenAPPOncreate start init");
                q.f_2.c(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The plugin process stops here, before instance, appContext and injection are set up, so
        // code running in it cannot rely on them.
        if ("com.torbedor.plugin.process".equals(processName)) {
            return;
        }
        appContext = getApplicationContext();
        instance = this;

        componentLazy.getValue().inject(this);

        // The build-properties resource must be set before ChannelReader.init, whose data later
        // drives the build-type log and the special-device check.
        ChannelReader.setBuildPropResource(R.raw.build_prop);
        Context context = getApplicationContext();
        ChannelReader.init(context, null);

        net.grandcentrix.thirtyinch.d_2.b cacheBuilder = new net.grandcentrix.thirtyinch.d_2.b();
        cacheBuilder.b(true);
        cacheBuilder.c(true);
        cacheBuilder.e(true);
        cacheBuilder.d(new net.grandcentrix.thirtyinch.l.b.a.a(context));
        net.grandcentrix.thirtyinch.g_2.s(cacheBuilder.a());

        // Both flags are read before this method writes version_code, so they describe the state
        // left by an earlier run; isFreshInstall is derived from them further down.
        boolean bHadNonEmptyPreferences = AppPrefs.getPrefs(this).getAll().size() > 0;
        boolean bHadVersionInPreferences = bHadNonEmptyPreferences && AppPrefs.getPrefs(this).contains("version_code");
        if (Global.features().isEnabled()) {
            LOG.debug("onCreate(): bHadNonEmptyPreferences = " + bHadNonEmptyPreferences +
                    "; bHadVersionInPreferences = " + bHadVersionInPreferences, null);
        }

        final SharedPreferences appPrefs = AppPrefs.getDefaultPrefs();
        // Global prefs are always processed, and internal prefs only on internal builds, where any
        // unset one is loaded first. The loop then touches only prefs that are still unset.
        // INSTALL_TIME is copied from LAST_VERSION_INSTALL_TIME or its default, EARLY_INIT is
        // loaded, and EVALUATION is set from the build type; other unset prefs are left alone.
        List<Pref.PrefEditor> prefs = new ArrayList<>(Pref.GLOBAL_PREFS);
        if (Global.features().isInternalBuild()) {
            Pref.PrefEditor tempPref;
            for( Iterator<Pref.PrefEditor> i = Pref.INTERNAL_PREFS.iterator(); i.hasNext(); ) {
                tempPref = i.next();
                if ( tempPref.isSet()) {
                    continue;
                }
                tempPref.load();
            }

            prefs.addAll(Pref.INTERNAL_PREFS);
        }
        for (Pref.PrefEditor c: prefs) {
            if (c.isSet()) {
                continue;
            }
            if (c == Pref.INSTALL_TIME) {
                long tmpInstallTimeValue = appPrefs.getLong(
                        "LAST_VERSION_INSTALL_TIME",
                        (Long) Pref.INSTALL_TIME.getDefault());
                Pref.INSTALL_TIME.set(tmpInstallTimeValue);
                if (Global.features().isInternalBuild()) {
                    Pref.LOGGER.debug(h.c.a.a.a.b2("init - initialized install time with ")
                            .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                    .format(new Date(tmpInstallTimeValue))).toString(), null);
                }
            } else if (c == Pref.EARLY_INIT) {
                c.load();
            } else if (c == Pref.AppFlags.EVALUATION) {
                c.set(Global.features().isEvaluationBuild());
            }
        }

        // The platform onCreate runs only after the preference defaults are in place.
        super.onCreate();

        registerActivityLifecycleCallbacks(new BaseDataBase(this));

        if (Pref.AppFlags.DEBUG_TOOLS.isEnabled()) {
            h.y.a.w_2.a();
        }
        if (Pref.AppFlags.LEAK_CANARY.isEnabled()) {
            leakWatcher = h.v.a.a.a;
            LOG.debug("Installing LeakCanary...", null);
        }
        // The flag is cleared before the crash is scheduled, so the deliberate RuntimeException on
        // the main thread after 2000 ms happens on one launch only.
        if (Pref.AppFlags.TEST_CRASH.isEnabled()) {
            // Ignore it for future
            Pref.AppFlags.TEST_CRASH.set(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000);
        }

        PermissionManager.init(this);
        LifecycleManager.register(this);

        // The consumer is registered only for expired-trial or debug-feature builds. It sends
        // throwables of the two listed types to ErrorReporter.logError and all others to
        // reportError.
        if (Global.features().isTrialExpired() || Global.features().isDebugFeatureEnabled()) {
            r.a.o0.a.n(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object errorObject) throws Exception {
                    final Throwable throwable = (Throwable) errorObject;
                    if (throwable instanceof r.a.j0.c || throwable instanceof r.a.j0.e_2) {
                        ErrorReporter.logError(throwable);
                    } else {
                        ErrorReporter.reportError(throwable);
                    }
                }
            });
        }

        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

        // A forked process stops after state saving is enabled; the jobs, sync, analytics and
        // version tracking below are not set up there.
        if (ErrorReporter.getInstance().getForked()) {
            LOG.debug("Forked process, stop application initialization", null);
            return;
        }

        // Job logging and the job creator are set up, with the GCM job API disabled, before
        // SyncJobs.setUp runs.
        com.evernote.android.job.f_2.a(new ElementViewAdder.LogAdapter());
        com.evernote.android.job.f_2.m(true);
        com.evernote.android.job.JobConfig.setApiEnabled(com.evernote.android.job.JobApi.GCM, false);
        com.evernote.android.job.JobManager jobManager = com.evernote.android.job.JobManager.create(this);
        jobManager.addJobCreator(new ElementViewAdder());

        // add permission request listener
        PermissionManager.getInstance().addListener(new PermissionStateListener());

        SyncJobs.setUp();

        CollectManager.init(this);

        inBackground = false;

        // The stored version_code is compared with the current code 2022225. If equal, nothing is
        // written and isNewVersion is false. If different, the new code, the old one as
        // prev_version_code (unless it was -1) and the install time are written, and isNewVersion
        // is true. If missing, the code and install time are written but isNewVersion stays false.
        // Example: a stored 2022100 becomes prev_version_code 2022100.
        final boolean isNewVersion;
        final SharedPreferences appPrefs2 = AppPrefs.getPrefs(this);
        Pref.PENDING_CHANGES.clear();
        final SharedPreferences appPrefs3 = AppPrefs.getPrefs(this);
        LOG.debug(h.c.a.a.a.b2("VERSION_CODE: 2022225 BUILD_TYPE: ")
                .append(ChannelReader.getInstance(this)
                        .getValue(ChannelReader.Key.BUILD_TYPE)).toString(), null);
        SharedPreferences.Editor editor = appPrefs3.edit();
        boolean needsCommit = false;
        if (appPrefs3.contains("version_code")) {
            int storedVersionCode = appPrefs3.getInt("version_code", -1);

            if (2022225 != storedVersionCode) {
                editor.putInt("version_code", 2022225);
                if (storedVersionCode != -1) {
                    editor.putInt("prev_version_code", storedVersionCode);
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
                h.c.a.a.a.K("UPGRADE_FROM: ", storedVersionCode, LOG, null);
                needsCommit = true;
                isNewVersion = true;
            } else {
                isNewVersion = false;
            }
        } else {
            editor.putInt("version_code", 2022225);
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
            needsCommit = true;
            isNewVersion = false;
        }
        // A stored feature discovery version below 2 (0 when absent) is raised to 2, and
        // feature_discovery_viewed is reset to false.
        int currFeatureDiscVer = appPrefs3.getInt("feature_discovery_version", 0);
        if (2 > currFeatureDiscVer) {
            editor.putInt("feature_discovery_version", 2)
                    .putBoolean("feature_discovery_viewed", false);
            needsCommit = true;
        }
        // All edits go out in one asynchronous apply, and only when something changed.
        if (needsCommit) {
            editor.apply();
        }
        // Preinstalled or OEM channel builds count as special, and for them analytics are not
        // switched on here.
        specialDevice = ChannelReader.getInstance(appContext).isPreinstalled() || ChannelReader.getInstance(appContext).isOemBuild();
        ErrorReporter.init();

        if (!specialDevice) {
            Pref.AppFlags.ANALYTICS_ENABLED.set(true);
            AnalyticsTracker.setEnabled(true);
        }

        UpgradeTracker.getInstance().onAppStarted(isNewVersion);

        // Play Services reporting, notification enabling and auto-capture setup run off the main
        // thread; a failure in the notification step is logged and does not stop the auto-capture
        // init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkPlayServicesAvailability(Evernote.this);

                // Stores false whenever the flag is not enabled, so a stored value exists
                // afterwards.
                if (!Pref.PERSISTED_FLAG.isEnabled()) {
                    Pref.PERSISTED_FLAG.set(false);
                }

                try {
                    NotificationPrefs.enableNewNoteNotificationIfRequired(appContext);
                } catch (Exception ex) {
                    LOG.error("exception on call enableNewNoteNotificationIfRequired():", ex);
                }

                AutoCaptureCapable.init();
            }
        }).start();
        // The MEDIA_PROCESSING_ENABLED observable, passed through x0 with the preference's current
        // value, is handed to a MediaProcessor. The remaining arguments are the library's
        // missing-error, empty-action and empty-consumer handlers.
        Pref.MEDIA_PROCESSING_ENABLED.observe()
                .x0(Pref.MEDIA_PROCESSING_ENABLED.isEnabled())
                .A0(new MediaProcessor(this),
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer());

        svgCrashCount = Pref.SVG_CRASH_COUNT.get();

        // Fresh install means no version_code was stored before this launch, but there were other
        // preferences or a logged-in account. Example: preferences left by a run that never stored
        // version_code make this true, while empty preferences with no account make it false.
        final boolean isFreshInstall = !bHadVersionInPreferences && (bHadNonEmptyPreferences || Global.accountManager().isLoggedIn());

        // On upgrade, prevVersionCode comes from prev_version_code (0 if absent); on a fresh
        // install it is -1. The SVG crash count is reset to 0, or to 2 if it had reached the
        // repeated threshold, so one further crash marks it repeated again. The bitmap state is
        // reset as well.
        if (isNewVersion || isFreshInstall) {
            int prevVersionCode = isNewVersion ? appPrefs2.getInt("prev_version_code", 0) : -1;
            UpgradeHandler.onUpgrade(prevVersionCode, 2022225);
            Pref.SVG_CRASH_COUNT.set(hasRepeatedSvgCrashes() ? 2 : 0);

            BitmapUtil.reset(appContext);
        }
        // A detected SVG crash is reported once as a unique event, the bitmap helper's preferences
        // are cleared, and the count is raised and saved. Example: 2 becomes 3, which makes
        // hasRepeatedSvgCrashes true.
        if (BitmapUtil.crashedWhileLoadingSvg(appContext)) {
            LOG.debug("It would seem that the app crashed while getting an SVG, reporting unique GA", null);

            AnalyticsTracker.trackUniqueEvent(AppPrefs.getDefaultPrefs(), "internal_android", "crash", "complex_SVG");
            AppPrefs.getNamedPrefs(appContext, "BITMAP_UTIL_PREF").edit().clear().apply();

            svgCrashCount++;
            Pref.SVG_CRASH_COUNT.set(svgCrashCount);
        }
        LOG.debug(h.c.a.a.a.b2("SVG crash count:").append(svgCrashCount).toString(), null);

        // The startup thread works through staged delays. First come account settings and early
        // billing, then 1 s before AppMonitor, then 4 s more before paying-user billing and
        // performDeferredInit. After 20 s more come reminders, the widget update and the
        // app-started broadcast, about 25 s of sleeps in total. An interrupted sleep is printed
        // and the sequence continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Accounts whose list settings mode is 0 get a new ListSettings built from the
                // values here, and any paying account makes isPayingUserLoggedIn true.
                Iterator iterator = h.c.a.a.a.k();
                boolean isPayingUserLoggedIn = false;
                while (iterator.hasNext()) {
                    Account2 account = (Account2) iterator.next();
                    isPayingUserLoggedIn |= account.info().isPayingUser();
                    if (account.info().getListSettings().getMode() == 0) {
                        ListSettings money = new ListSettings(account, -1, 3, false, null, null, 56);
                        account.info().setListSettings(money);
                    }
                }
                h.c.a.a.a.Z("onCreate - isPayingUserLoggedIn = ", isPayingUserLoggedIn, LOG, null);
                // google billing initialization
                if(!isPayingUserLoggedIn) {
                    // Non-paying users get billing set up right away; paying users only after the
                    // two sleeps below.
                    initGoogleAppBilling();
                }

                notificationHelper.init(appContext);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AppMonitor.start(appContext);

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // paying users get billing initialized after the delay
                if(isPayingUserLoggedIn) {
                    initGoogleAppBilling();
                }

                performDeferredInit();

                h.c.a.a.a.h0(h.c.a.a.a.b2("Manufacturer: "), Build.MANUFACTURER, LOG, null);
                // The widget component is disabled on every device whose Build.MANUFACTURER
                // differs, ignoring case, from the string here; DONT_KILL_APP keeps the process
                // alive while the setting changes.
                if (!"LGE".equalsIgnoreCase(Build.MANUFACTURER)) { // skip disabling it for LG devices!
                    try {
                        appContext.getPackageManager().setComponentEnabledSetting(
                                new ComponentName("com.obnevio",
                                        LGSmartBulletinWidget.class.getName()),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                        LOG.error("Error trying to disable LG widget", e);
                    }
                }

                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Runs only when logged in. A failure is logged, and
                    // LinkedSyncService.updateIfNecessary still runs afterwards.
                    if (Global.accountManager().isLoggedIn()) {
                        Intent i = new Intent();
                        i.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
                        ReminderService.start(i);
                        LOG.debug("App:started ReminderService", null);

                        LOG.debug("com.obnevio.action.APP_STARTED broadcast sent", null);
                        WidgetTracker.update(appContext);
                        n.a.a.a.e(Evernote.this, new Intent("com.obnevio.action.APP_STARTED"));
                    }
                } catch (Exception e) {
                    LOG.error("exception:", e);
                }

                LinkedSyncService.updateIfNecessary();
            }
        }).start();
        // These steps run on the main thread without waiting for the startup thread, so their
        // order relative to its work is not fixed.
        AppPreferences.getInstance().init();
        AppPreferences.getInstance().refresh();
        AppStateTracker.getInstance().init(getApplicationContext());

        AnalyticsTracker.trackEventWithValue("app_launch", "launch", "", 1L);
        // Set after the launch event so that the first handleResume takes its launch branch.
        appLaunched = true;

        SessionTracker.onAppStart(this);

        TaskSyncService.sync(true, false);

        // "No_Channel" is passed as the fallback value.
        channelName = h.q.a.a.c.c(getApplicationContext(), "No_Channel");
        h.c.a.a.a.i0(h.c.a.a.a.b2("yx_channel channel = "), channelName, LOG, null);

        h.z.z.e_2.a_4.a(null);

        DotSyncManager.resetUploadingDots();
        DotTrimmer.INSTANCE.trimDots();
        LibrarySyncService service = LibrarySyncService.INSTANCE;
        LibrarySyncService.startSync();
        InkFeatureToggle.init(this);
        InkFeatureToggle.setEnabled(Pref.INK_ENABLED.isEnabled());

        // Push-token work runs only in the process whose name equals h.z.c0.a.i_2.b and only when
        // h.z.c0.a.a.e() returns false; h.z.c0.a.a.b() runs in every process that gets this far.
        if (h.z.c0.a.i_2.b.equals(processName) && !h.z.c0.a.a.e()) {
            h.z.c0.a.a.f();
            AnalyticsTracker.trackEvent("push_notification", "push", "push_notification_token", null);
        }
        h.z.c0.a.a.b();
    }

    @Override
    public void onTerminate() {
        LOG.debug("App::onTerminate()", null);
        super.onTerminate();
    }

    /**
     * Installs multidex right after the base context is attached, before onCreate. It then repeats
     * the package-name setup and, when q.i_2.d accepts this context, stores the resources and
     * class loader and passes the base context to q.f_2.d. Exceptions are only printed.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        try {
            h.l.a.f.b.a = h.l.a.f.a.c = getPackageName();

            if (q.i_2.d(this)) {
                h.l.a.d.a.a("iReaderPro-plugin", "initPlugWhenAPPAttachBaseContext start init");
                h.l.a.f.a.d = getResources();
                h.l.a.f.a.e = getClassLoader();
                q.f_2.d(this, base);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only TRIM_MEMORY_UI_HIDDEN, sent when the app's UI is no longer visible, clears the memory,
     * widget bitmap and bitmap caches; other levels just reach the platform.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            MemoryCache.getInstance().clear();
            WidgetBitmapCache.getCache().evictAll();
            BitmapUtil.clearCache();
        }
    }

    /**
     * Intercepts database opens under the app's external storage path. That path comes from
     * Global.file(), falling back to the platform external storage directory if the call throws.
     * Other names, including empty ones, go to the platform, and mode is ignored for intercepted
     * paths.
     */
    @SuppressWarnings("unused")
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        synchronized (dbLock) {
            String evernoteSDcardPath = null;
            try {
                evernoteSDcardPath = Global.file().getSdCardPath();
            } catch (Exception e) {
                evernoteSDcardPath = Environment.getExternalStorageDirectory().getPath();
            }
            LOG.verbose("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + evernoteSDcardPath, null);
            if (!TextUtils.isEmpty(name) && name.startsWith(evernoteSDcardPath)) {
                // The file is created when it is missing or when DatabaseState asks for
                // recreation; an existing database that needs no recreation yields null, so
                // callers must handle a null result.
                if (!DatabaseFiles.exists(getApplicationContext(), name) || DatabaseState.needsRecreate(this)) {
                    // The parent directory is everything before the last separator, for example
                    // "/a/b/c.db" gives "/a/b"; the result of mkdirs is ignored.
                    final String dirPath = name.substring(0, name.lastIndexOf(File.separatorChar));
                    //noinspection ResultOfMethodCallIgnored
                    new File(dirPath).mkdirs();
                    // The IOException is thrown and caught only so the verbose log gets a stack
                    // trace of the code creating the database; the real work happens in the catch
                    // block.
                    try {
                        throw new IOException();
                    } catch (Exception e) {
                        LOG.verbose("openOrCreateDatabase: DB creation stack trace", e);
                        SQLiteDatabase db =
                                SQLiteDatabase.openDatabase(name,
                                        factory,
                                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                        LOG.debug("Synchronous=" + UserDatabaseHelper.getSynchronousMode(db) + "+++++++++++++++", null);
                        String journal = "";
                        SQLiteStatement stmt = null;
                        try {
                            // A locked database while reading the journal mode leaves journal
                            // empty. The statement is closed either way, and the open database is
                            // still returned.
                            stmt = db.compileStatement("PRAGMA journal_mode");
                            journal = stmt.simpleQueryForString();
                        } catch (SQLiteDatabaseLockedException sqlDbLckEx) {
                            // ignore the locked-db errors
                        } finally {
                            if (stmt != null) {
                                stmt.close();
                            }
                        }

                        LOG.debug("Journal=" + journal + "+++++++++++++++", null);
                        return db;
                    }
                } else {
                    return null;
                }
            } else {
                return super.openOrCreateDatabase(name, mode, factory);
            }
        }
    }

    /**
     * Checks once whether a Motorola print activity is available and caches the result.
     */
    public synchronized boolean isMotoPrintSupported2() {
        // motoPrintState is 0 when not checked yet, 1 when no matching activity was found and 2
        // when one was; once it is non-zero the intent is never resolved again.
        if (motoPrintState == 0) {
            Intent print_intent = new Intent("com.directoffice.android.intent.action.PRINT");
            print_intent.setType("application/skia-metafile");
            URI uri = null;
            try {
                uri = new URI("");
            } catch (Exception e) {
            }
            print_intent.putExtra(Intent.EXTRA_STREAM, uri);
            final PackageManager pm = getPackageManager();
            ComponentName cn = print_intent.resolveActivity(pm);
            LOG.debug("isMotoPrintSupported() - " + cn, null);

            if (cn != null) {
                motoPrintState = 2;
            } else {
                motoPrintState = 1;
            }
        }
        return (motoPrintState == 2) ? true : false;
    }


    /**
     * Intent action of Motorola's Taskify.
     */
    public static final String ACTION_NEW_TASKIFY = "com.motorola.blur.tasks.ACTION_NEW_TASKIFY";
    private int taskifyState = 0; // 0 = uninitialized, 1 = not enabled, 2 = enabled
    /**
     * Uses the same three states as taskifyState.
     */
    private int motoPrintState = 0;

    /**
     * Checks once whether Moto X Taskify is supported and caches the result.
     */
    public synchronized boolean isTaskifySupported2() {

        // Resolves the action once; later calls return the cached state under this object's lock.
        if (taskifyState == 0) {
            Intent intent = new Intent(ACTION_NEW_TASKIFY);
            final PackageManager pm = getPackageManager();
            if (intent.resolveActivity(pm) != null) {
                taskifyState = 2;
            } else {
                taskifyState = 1;
            }
        }
        return (taskifyState == 2) ? true : false;
    }

    /**
     * The first call after onCreate, while appLaunched is true, notifies DiscoveryManager and may
     * refresh the user profile. Later calls record a session resume and start a non-initial task
     * sync instead. Every call then clears appLaunched and inForeground, resets and refreshes the
     * web socket for all accounts (a failure is only warned), and syncs the app preferences.
     */
    public void handleResume() {
        if (!appLaunched) {
            SessionTracker.onAppResume(this);
            TaskSyncService.sync(false, false);
        } else if(appLaunched) {
            DiscoveryManager.getInstance().onAppResumed();
        }

        // The profile refresh also needs the homepage feature and discovery_homepage_visible set
        // to true, which defaults to false.
        if (appLaunched && UserProfileManager.isHomepageEnabled()) {
            if (AppPreferences.getInstance().getBoolean("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
                UserProfileManager.getInstance().refresh();
            }
        }

        appLaunched = false;
        inForeground = false;

        EvernoteWebSocketService.reset();
        try {
            EvernoteWebSocketService.refresh(appContext, Global.accountManager().getAccounts());
        } catch (Exception ex) {
            LOG.warn("Error refreshing WebSocketService", ex);
        }

        AppPreferences.getInstance().sync();
    }

    /**
     * Sets the flag that isActive reports; handleResume clears it again.
     */
    public void markActive() {
        inForeground = true;
    }

}
