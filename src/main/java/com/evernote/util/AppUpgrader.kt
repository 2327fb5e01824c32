/*
 * Runs one-time migration steps when the installed app replaces an older build, each step keyed to
 * a version code below which it applies. onAppUpgrade first reloads the saved remote config and
 * reads the active account's info, which is null when no account is active. It then walks a fixed
 * sequence of independent version checks, so an install coming from a very old build runs every
 * step in order, while a recent one runs only the last few. Steps rewrite or remove preferences,
 * set account maintenance tasks, cancel stale alarms through cancelAlarm and reschedule
 * replacements, move global data into the account, and start background work on threads or Rx
 * schedulers without waiting for it. putAllPreferences copies a preference map into another store,
 * and toVersion is only logged.
 */
package com.evernote.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Parcelable
import app.account.AutoBackupManager
import app.config2.ConfigManager
import app.notes2.LinkedNotesCleaner
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2
import com.evernote.client.EvernoteSession
import com.evernote.client.MessageSyncService
import com.evernote.client.PeriodicService
import com.evernote.client.RevokedAuthTokenJob
import com.evernote.client.SyncService
import com.evernote.client.sync.WorkspaceSync
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.offlineSearch.SearchIndexManager
import com.evernote.ui.PostItSettingsActivity
import com.evernote.ui.helper.NoteListCursor.SortOrder
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.provider.NoteQueryHelper.SelectionHelper
import commengine.CommEngineStorage
import com.evernote.util.FeatureGate.FeatureType
import com.evernote.preferences.Flags
import logging2.Logger2
import io.reactivex.plugins.RxJavaPlugins as OperationHooks
import schedulers.RxSchedulers as Workers
import java.io.File
import java.io.IOException

object AppUpgrader {
    @JvmField
    val LOG = Logger2.forTag(AppUpgrader::class.java.simpleName)

    /**
     * This method handles an upgrade from one specific version to another.
     *
     * @param fromVersion the version we're upgrading from
     * @param toVersion   the version we're upgrading to
     */
    @JvmStatic
    fun onAppUpgrade(
        fromVersion: Int,
        toVersion: Int
    ) {
        // onAppUpgrade runs synchronously on the caller's thread, apart from the work it hands off
        // to threads and schedulers below. Each step looks up its own preferences, so the steps
        // share no state beyond account, accountInfo and context.
        val context = Evernote.getAppContext()
        val account = AccountUtils.accountManager().account
        // With no active account, accountInfo stays null. Every step guarded by accountInfo !=
        // null then does nothing, while steps that use account directly test account.isActive
        // themselves.
        val accountInfo: AccountInfo2? = if (account.isActive) account.accountInfo else null

        // The remote config is read again from its saved files before the steps consult it (the
        // app class starts the same way: Evernote.java's AppPreferences.getInstance().init()).
        ConfigManager.getInstance().generateMapFromSavedFiles()

        LOG.info("onAppUpgrade() $fromVersion -> $toVersion", null)

        // The 1079000 step sets the same flag again, so a build below 1070300 writes it twice with
        // the same result.
        if (fromVersion < 1070300) {
            AppPreferences.getDefaultPreferences()
                .edit()
                .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                .apply()
        }

        // Rebuild the user store and utility URLs from the service URL
        if (fromVersion < 1070300 && accountInfo != null) {
            // A trailing slash is ensured before the suffixes are appended: a service URL ending
            // in "svc" yields "svc/edam/user" and "svc/utility", and so does one ending in "svc/".
            // A null URL leaves both URLs as they were.
            var url = accountInfo.serviceUrl
            if (url != null) {
                if (!url.endsWith("/")) {
                    url += "/"
                }
                accountInfo.setUserStoreUrl(url + "edam/user")
                accountInfo.setUtilityApiUrl(url + "utility")
            }
        }

        if (fromVersion < 1072030 && accountInfo != null) {
            accountInfo.setLastUserObjectSyncTime(0)
        }

        // Reset the TSD preferences
        if (fromVersion < 1070580) {
            // Removing the keys, rather than setting them to false, lets their readers fall back
            // to their own defaults, as if the app had just been installed.
            LOG.info("Upgrading to TSD API verson", null)
            AppPreferences.getDefaultPreferences()
                .edit()
                .remove("TSD_IS_NEW_USER")
                .remove("shoul_show_tsd_for_app_upgrade")
                .remove("TSD_SHOWN_COUNT")
                .remove("TSD_LAST_SHOWN_TIME")
                .remove("TSD_ALREADY_SHOWN")
                .remove("TSD_30_DAYS_ALREADY_SHOWN")
                .remove("TSD_45_DAYS_ALREADY_SHOWN")
                .remove("TSD_3_DAYS_ALREADY_SHOWN")
                .apply()
        }

        // This check uses <= while the next one uses <, so a build exactly at 1074000 loses
        // hasLaunchedClipper2 but keeps show_market.
        if (fromVersion <= 1074000) {
            AppPreferences.getDefaultPreferences()
                .edit()
                .remove("hasLaunchedClipper2")
                .apply()
        }

        if (fromVersion < 1074000) {
            AppPreferences.getDefaultPreferences()
                .edit()
                .remove("show_market")
                .apply()
        }

        if (fromVersion < 1070700) {
            SettingsWriter(SettingsSource())
                .remove("global_num_launches")
        }

        if (fromVersion < 1072000) {
            // The marker below is written even without an account, while the widget first-run
            // screen is only requested when accountInfo exists.
            LOG.info("Upgrading from a no-widget build (7.2)", null)
            if (accountInfo != null) {
                WidgetFleActivity.setShouldShowWidgetFle(context, true)
            }
            // Mark in a preference that we're upgrading from a no-widget build
            context.getSharedPreferences(
                "WidgetFle.pref",
                Context.MODE_PRIVATE
            )
                .edit()
                .putBoolean("upgrading_from_nowidget_build", true)
                .apply()
        }

        if (fromVersion < 1075000) {
            // The auth refresh runs on a plain background thread, so onAppUpgrade returns before
            // it finishes. isAuthStateChecked is set only when refresh(true) returns true; a
            // failed refresh leaves it unset.
            if (accountInfo != null && !accountInfo.isAuthStateChecked) {
                // info is a local copy of accountInfo, which the thread captures for later use.
                val info = accountInfo
                object : Thread() {
                    override fun run() {
                        if (info.account.authState.refresh(true)) {
                            info.setAuthStateChecked(true)
                        }
                    }
                }.start()
            }
        }

        // One try covers every alarm below, so an exception in any of them skips the remaining
        // cancellations, including PeriodicService.reschedule, and is only logged.
        if (fromVersion < 1073000) {
            val appContext = Evernote.getAppContext()
            try {
                LOG.info("cancel past alarms", null)
                // A PendingIntent found here matches the one used to set the old alarm only if the
                // component, action, data and request code are the same. For that reason each
                // lookup below repeats the exact values the old scheduling used.
                val alarmMgr = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                //cancel and reschedule the billing alarm
                val billingAlarmIntent = Intent()
                billingAlarmIntent.setComponent(
                    ComponentName(
                        appContext,
                        "com.evernote.billing.BillingHelper\$BillingAlarmReceiver"
                    )
                )
                // FLAG_NO_CREATE makes getBroadcast and getService return null when no matching
                // PendingIntent exists. An absent old alarm therefore yields null, and nothing new
                // is created.
                val billingAlarmPendingIntent = PendingIntent.getBroadcast(
                    appContext, 0,
                    billingAlarmIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // The billing alarm is rescheduled only when an old one existed. currentAccount is
                // read again here rather than reusing account.
                if (billingAlarmPendingIntent != null) {
                    cancelAlarm(alarmMgr, billingAlarmPendingIntent)
                    val currentAccount = AccountUtils.accountManager().account
                    if (currentAccount != null) {
                        currentAccount.billingUtil.getBillingHelper().setAlarm(appContext)
                    }
                }

                //cancel and reschedule the message sync alarm
                val messageAlarmIntent = Intent(appContext, MessageSyncService::class.java)
                messageAlarmIntent.setAction("com.evernote.client.MessageStoreSyncService.SYNC_ACTION")
                val messageAlarmPendingIntent = PendingIntent.getService(
                    appContext, 1, messageAlarmIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // Cancelling this one PendingIntent removes the shared alarm, whichever account
                // set it. The sync is then restarted only for the current account.
                if (messageAlarmPendingIntent != null) {
                    // Unschedule for all accounts - and just schedule the active one
                    cancelAlarm(alarmMgr, messageAlarmPendingIntent)
                    MessageSyncService.startSync(
                        AccountUtils.accountManager().account
                    )
                }

                //upgrade the revoked auth token job
                val ratAlarmIntent = Intent()
                ratAlarmIntent.setComponent(
                    ComponentName(
                        appContext,
                        "com.evernote.client.RevokedAuthTokenService"
                    )
                )
                val ratAlarmPendingIntent = PendingIntent.getService(
                    appContext, 8451, ratAlarmIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // Rescheduling uses account as captured at the start of onAppUpgrade.
                if (ratAlarmPendingIntent != null) {
                    cancelAlarm(alarmMgr, ratAlarmPendingIntent)
                    // Reschedule for this account
                    RevokedAuthTokenJob.scheduleForAccount(account)
                }

                //cancel and reschedule the delayed notification
                val versionedIntent = Intent("com.obnevio.action.ACTION_DELAYED_NOTIFICATION")
                // Extras play no part in PendingIntent matching, so the null extra does not affect
                // the lookup. The data URI and action do, and they must equal the ones used when
                // the notification was scheduled.
                versionedIntent.putExtra("EXTRA_NOTIFICATION", null as Parcelable?)
                versionedIntent.data = Uri.parse("notificationId:16")
                val versionedPendingIntent = PendingIntent.getBroadcast(
                    appContext,
                    0,
                    versionedIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // The onboarding notification is rescheduled for account only when an old delayed
                // notification was found.
                if (versionedPendingIntent != null) {
                    cancelAlarm(alarmMgr, versionedPendingIntent)
                    // Schedule for the active account
                    NotificationUtil.scheduleOnboardingNotification(
                        account,
                        Evernote.getAppContext(),
                        false,
                        86400000L
                    )
                }

                //old full sync
                val fullSyncIntent = Intent(appContext, SyncService::class.java)
                fullSyncIntent.action = "com.obnevio.action.FULL_SYNC"
                // This also uses request code 1, like the message sync lookup, but the component
                // and action differ, so it finds a separate PendingIntent.
                val fullSyncPendingIntent = PendingIntent.getService(
                    appContext, 1, fullSyncIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // No replacement is scheduled here: if no old full-sync alarm exists, cancelAlarm
                // simply returns false.
                cancelAlarm(alarmMgr, fullSyncPendingIntent)

                //old storage migration
                val migrationIntent = Intent()
                migrationIntent.setComponent(
                    ComponentName(
                        appContext,
                        "com.evernote.client.StorageMigrationService"
                    )
                )
                val migrationPendingIntent = PendingIntent.getService(
                    appContext, 101, migrationIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                cancelAlarm(alarmMgr, migrationPendingIntent)

                //cancel the old periodic service alarms
                val invalidateIntent = Intent(appContext, PeriodicService::class.java)
                // 1 until 4 covers request codes 1, 2 and 3. The same intent is looked up with
                // each code, because the old alarms differed only by request code.
                for (id in 1 until 4) {
                    val invalidatePendingIntent = PendingIntent.getService(
                        appContext,
                        id,
                        invalidateIntent,
                        com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                    )
                    cancelAlarm(alarmMgr, invalidatePendingIntent)
                }
                // PeriodicService.reschedule runs whether or not any old periodic alarm was found.
                PeriodicService.reschedule()

            } catch (ex: Throwable) {
                LOG.error("could not cancel old alarms", ex)
            }
        }

        // Set flag to sync linked notebooks
        if (fromVersion < 1077000) {
            // Setting a maintenance task records work for the account to do later; nothing is
            // synced during the upgrade itself.
            if (accountInfo != null) {
                accountInfo.setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS)
            }
        }

        if (fromVersion <= 1076070) {
            // BackgroundUpgradeTask runs on its own thread, concurrently with the remaining steps,
            // and nothing here waits for it.
            Thread(BackgroundUpgradeTask()).start()
        }

        // Set flag to fix up shared notebooks and/or shared notes that may have missing sharekeys.
        if (fromVersion < 1077100) {
            if (accountInfo != null) {
                accountInfo.setMaintenanceTask(AccountInfo2.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY)
            }
        }

        // These counters are removed outright for builds below 1078000. The 1079400 step then
        // trims only counters above 5 for builds between the two codes.
        if (fromVersion < 1078000) {
            AppPrefs.DIALOG_SHOWN_COUNT.remove()
            AppPrefs.BANNER_SHOWN_COUNT.remove()
            AppPrefs.TIP_SHOWN_COUNT.remove()
        }
        if (fromVersion < 1079000) {
            // Force a user info update at the next account sync.
            AppPreferences.getDefaultPreferences()
                .edit()
                .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                .apply()

            // Remove any cached entry for account limits.
            AppPreferences.AccountLimitsCache.clearRefreshTime()
        }

        if (fromVersion < 1079400) {
            for (pref in arrayOf(
                AppPrefs.DIALOG_SHOWN_COUNT,
                AppPrefs.BANNER_SHOWN_COUNT,
                AppPrefs.TIP_SHOWN_COUNT
            )) {
                // Values above 5 are removed and lower ones kept: a count of 7 is reset, while a
                // count of 5 survives.
                val value: Int = pref.value
                if (value > 5) {
                    pref.remove()
                }
            }

            // All the keys below are removed through one editor, and a single apply writes them
            // together.
            val sharedPrefsEditor: SharedPreferences.Editor = AppPreferences.getAppPreferences(context).edit()
            for (key in arrayOf(
                "PromoUpgrade",
                "AccountStatus",
                "WebClipper",
                "AddAccount",
                "SearchedNotesListView",
                "SearchedNotesListSortOrder",
                "SearchedNotesListAscending",
                "searchStorageScreen",
                "reminderScreen",
                "lastUpdateTime",
                "InstallationCanceledForRevision",
                "otherOptionsScreen",
                "general",
                "offline_nb",
                "premium_settings",
                "category_app_settings",
                "video_category",
                "subscription_reminder_shown_timestamp",
                "OfflineNotebooks",
                "navigation",
                "business_library",
                "UpsellDesktop",
                "camera_settings",
                "reminder_email_digest_setting",
                "TutorialLoginState",
                "TUTORIAL_STATE_MSG_OB_MAIN",
                "TUTORIAL_STATE_MSG_OB_SEND",
                "TUTORIAL_STATE_WC_OB_EXISTING",
                "lastLinkedInContactSyncTime",
                "multiTierEnabled",
                "NEW_NOTE_BUTTON_CUSTOMIZATION"
            )) {
                sharedPrefsEditor.remove(key)
            }
            sharedPrefsEditor.apply()
        }

        // Enable offline search and reset the search index
        if (fromVersion < 1079530) {
            LOG.info("Upgrading to Version 8.0, enable searchindex", null)
            val words = SearchUtils.STOP_WORDS
            AppPreferences.getAppPreferences(Evernote.getAppContext())
                .edit()
                .putBoolean("ENABLE_OFFLINE_SEARCH", true)
                .apply()
            // The offline search flag is set even without an active account. Clearing and marking
            // the index for a rebuild only happens for an active account; indexing itself is
            // started by the 1080200 step.
            if (account.isActive) {
                SearchIndexManager.INSTANCE.clearSearchIndex(account)
                OfflineSearchIndex.markForReindex(account)
            }
        }

        // Remove any cached entry for account limits
        if (fromVersion < 1079600) {
            // This repeats the account limits reset from the 1079000 step, so builds between
            // 1079000 and 1079599 also get it.
            AppPreferences.AccountLimitsCache.clearRefreshTime()
        }

        // Translate old sort order preferences to new ones
        val prefs: SharedPreferences =
            AppPreferences.getAppPreferences(
                Evernote.getAppContext()
            )
        // The translation runs when either new sort key is missing, so an install that already has
        // both new keys keeps its settings.
        if (fromVersion < 1079760 &&
            (!prefs.contains(SortOrder.getPrefKeyForTag("NoteListFragment")) ||
                    !prefs.contains(SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")))
        ) {
            val oldKeys =
                arrayListOf<android.util.Pair<String?, String?>>(
                    android.util.Pair<String?, String?>(
                        "NoteListFragmentSORT_BY",
                        SortOrder.getPrefKeyForTag("NoteListFragment")
                    ),
                    android.util.Pair<String?, String?>(
                        "NoteListFragmentREMINDER_SORT_BY",
                        SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")
                    )
                )
            // Pair 0 maps the note list key and pair 1 the reminder list key; i selects the
            // fallback in the else branch.
            for (i in oldKeys.indices) {
                val pair = oldKeys[i]
                // A missing old key reads as -1, which falls into the else branch.
                val oldStyle = prefs.getInt(pair.first, -1)
                // The old key is removed before the new value is written, so no old sort key is
                // left behind.
                prefs.edit().remove(pair.first).apply()
                // Example: an old value of 3 under NoteListFragmentSORT_BY stores the ordinal of
                // BY_DATE_CREATED_19 under the new note list key. A value of 7 or 8 stores
                // BY_NOTEBOOK_AZ.
                when (oldStyle) {
                    1, 2 -> prefs.edit().putInt(pair.second, SortOrder.BY_TITLE_AZ.ordinal).apply()
                    3 -> prefs.edit().putInt(pair.second, SortOrder.BY_DATE_CREATED_19.ordinal).apply()
                    4 -> prefs.edit().putInt(pair.second, SortOrder.BY_DATE_CREATED_91.ordinal).apply()
                    5 -> prefs.edit().putInt(pair.second, SortOrder.BY_DATE_UPDATED_19.ordinal).apply()
                    6 -> prefs.edit().putInt(pair.second, SortOrder.BY_DATE_UPDATED_91.ordinal).apply()
                    7, 8 -> prefs.edit().putInt(pair.second, SortOrder.BY_NOTEBOOK_AZ.ordinal).apply()
                    22 -> prefs.edit().putInt(pair.second, SortOrder.BY_NOTE_SIZE.ordinal).apply()
                    13 -> prefs.edit().putInt(pair.second, SortOrder.BY_TASK_DUE_DATE_19.ordinal).apply()
                    14 -> prefs.edit().putInt(pair.second, SortOrder.BY_TASK_DATE_19.ordinal).apply()
                    15 -> prefs.edit().putInt(pair.second, SortOrder.BY_REMINDER_DATE_SECTIONS.ordinal).apply()
                    16 -> prefs.edit().putInt(pair.second, SortOrder.BY_REMINDER_NOTEBOOK.ordinal).apply()
                    else -> prefs.edit().putInt(
                        pair.second, (if (i == 0) SortOrder.BY_DATE_UPDATED_91 else
                            SortOrder.BY_REMINDER_NOTEBOOK).ordinal
                    ).apply()
                }

                // Copy the note sort order to the task and reminder sort orders
                AppPrefs.TASK_SORT_ORDER.setValue(AppPrefs.NOTE_SORT_ORDER.value)
                // This runs inside the loop, so both copies happen once per pair, after each new
                // key has been written.
                AppPrefs.REMINDER_SORT_ORDER.setValue(AppPrefs.NOTE_SORT_ORDER.value)
            }

            // also force a refresh of user info
            if (accountInfo != null) {
                // A zero sync time here forces the same user info refresh as the 1072030 step.
                accountInfo.setLastUserObjectSyncTime(0)
            }
        }

        // Clear all test prefs on non-internal builds
        if (fromVersion < 1079900 && !AccountUtils.features().isInternalBuild) {
            LOG.info(
                "onAppUpgrade - removing test preferences on non-internal build", null
            )
            // Test preferences are kept on internal builds and cleared only on other builds.
            AppPrefs.clearTestPrefs()
        }

        // Wipe all CommEngine state
        if (fromVersion < 1079910) {
            LOG.info("onAppUpgrade - wiping all CommEngine state", null)
            // The CommEngine state is wiped for every install below 1079910, whether or not an
            // account is active.
            CommEngineStorage.clearAll()
        }

        // Move the old global preferences and files into the account
        if (fromVersion < 1080000) {
            // Global data is moved only when an account is active. Without one, the old global
            // preferences and files stay where they were.
            if (accountInfo != null) {
                val oldPrefs =
                    AppPreferences.getDefaultPreferences()

                // keep previous one-time maintenance tasks
                val emptyTrashTask = AccountInfo2.MaintenanceTask.EMPTY_TRASH
                // Each maintenance task is copied only when its old global flag is true. A missing
                // flag reads as false, and a task already set on the account is left alone.
                if (oldPrefs.getBoolean(emptyTrashTask.prefString, false)) {
                    accountInfo.setMaintenanceTask(emptyTrashTask)
                }
                val linkedNotebookTask = AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS
                if (oldPrefs.getBoolean(linkedNotebookTask.prefString, false)) {
                    accountInfo.setMaintenanceTask(linkedNotebookTask)
                }
                val migrationTask =
                    AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB
                if (oldPrefs.getBoolean(migrationTask.prefString, false)) {
                    accountInfo.setMaintenanceTask(migrationTask)
                }
                val sharekeyTask = AccountInfo2.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY
                if (oldPrefs.getBoolean(sharekeyTask.prefString, false)) {
                    accountInfo.setMaintenanceTask(sharekeyTask)
                }
                val savedSearchSync = AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES
                if (oldPrefs.getBoolean(savedSearchSync.prefString, false)) {
                    accountInfo.setMaintenanceTask(savedSearchSync)
                }
                val bizSyncTask =
                    AccountInfo2.MaintenanceTask.BIZ_SYNC_UPGRADE_V_583
                if (oldPrefs.getBoolean(bizSyncTask.prefString, false)) {
                    accountInfo.setMaintenanceTask(bizSyncTask)
                }
                // The premium expiration is copied only when the old key exists, so the -1 default
                // is never written.
                if (oldPrefs.contains("PREMIUM_EXPIRED_TIME")) {
                    accountInfo.setPremiumExpiration(
                        oldPrefs.getLong(
                            "PREMIUM_EXPIRED_TIME",
                            -1
                        ), true
                    )
                }

                // cancel & convert the desktop education follow-up alarm
                val context1 = context
                // The desktop education follow-up alarm is looked up by its receiver's class name
                // with request code 0.
                val alarmMgr = context1.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val receiverIntent = Intent()
                receiverIntent.setComponent(
                    ComponentName(
                        context1,
                        "com.evernote.util.UpsellUtil\$DesktopEducationCardFollowup"
                    )
                )
                val pendingIntent = PendingIntent.getBroadcast(
                    context1, 0,
                    receiverIntent,
                    com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true)
                )
                // The promo is rescheduled for account only when cancelAlarm found and cancelled
                // an old alarm.
                if (cancelAlarm(alarmMgr, pendingIntent)) {
                    UpsellHelper.PromoHelper.schedule(account)
                }
                // The follow-up email count is copied only when the old key exists; otherwise the
                // account's own stored value is kept.
                if (oldPrefs.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                    account.statsTracker.desktopEducationFollowupEmailSentCount.setValue(
                        oldPrefs.getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0)
                    )
                }
                // A missing usn_change_time is stored as 0.
                accountInfo.setLastUsnChange(oldPrefs.getLong("usn_change_time", 0))

                // user.dat
                try {
                    // The old path is rootDir/.usercache/user.dat. Any exception while moving it
                    // is logged, and the remaining moves still run.
                    val pathname =
                        AccountUtils.file()
                            .rootDir + File.separator + ".usercache" + File.separator + "user.dat"
                    val oldFile = File(pathname)
                    FileUtils2.moveFileCreatingParentDirs(oldFile, EvernoteSession.getUserObjectFile(accountInfo.accountId))
                } catch (ex: Exception) {
                    LOG.error("upgradeToBoba error", ex)
                }

                // billing
                val oldBillingPrefs =
                    context.getSharedPreferences("billing", Context.MODE_PRIVATE)
                // Every entry of the old billing store is handed to the account's billing
                // preferences through loadAll.
                accountInfo.account.billingUtil.getBillingPref().loadAll(oldBillingPrefs.all)

                // postit
                val oldPostitPrefs =
                    context.getSharedPreferences("postit", Context.MODE_PRIVATE)
                val newPostitPrefs =
                    PostItSettingsActivity.getPostItPreferences(account)
                // The old postit store is copied key by key into the account's postit preferences.
                // Value types that putAllPreferences does not handle are dropped.
                putAllPreferences(newPostitPrefs, oldPostitPrefs.all)
                account.asyncExecutor.runPending()
            }
        }
        // This step has no version check, so it runs on every upgrade when an account exists and
        // is usable.
        if (accountInfo != null && account.isUsable) {
            AutoBackupManager.getInstance().refresh()
        }

        if (fromVersion < 1080200) {
            // Clean up the search index and start rebuilding it
            if (account.isActive) {
                // Unlike the 1079530 step, indexing also starts here, right after the index is
                // cleared and marked.
                SearchIndexManager.INSTANCE.clearSearchIndex(account)
                OfflineSearchIndex.markForReindex(account)
                OfflineSearchIndex.startIndexing(account)
            }
        }

        // Workspaces: schedule a backfill for accounts that have the workspaces feature.
        if (fromVersion < 1080900) {
            // This step covers every account from the account manager, not only the active one.
            // Each element is cast to Account2.
            val iterator = AccountUtils.accountManager().getAccounts().iterator()
            while (iterator.hasNext()) {
                val acct = iterator.next() as Account2
                // The backfill is scheduled only for accounts with access to the workspaces
                // feature. A failure for one account is logged, and the loop moves on to the next.
                if (AccountUtils.features().checkFeatureAccess(FeatureType.WORKSPACES, acct)) {
                    try {
                        val db = acct.database.writableDatabase
                        WorkspaceSync.scheduleBackfill(acct, db)
                        LOG.info("onAppUpgrade(): Backfill scheduled", null)
                    } catch (ex: Exception) {
                        LOG.error("onAppUpgrade(): Failed to schedule backfill.", ex)
                    }
                }
            }
        }

        // Run linked note cleanup if we need (once)
        if (fromVersion <= 1081210) {
            // Cleanup is skipped entirely while the test switch DISABLE_LINKED_NOTES_CLEANUP is on.
            if (!Flags.DISABLE_LINKED_NOTES_CLEANUP.isEnabled()) {
                for (acct in AccountUtils.accountManager().getAccounts(true)) {
                    // Only logged-in accounts are cleaned. Each cleanup is subscribed on the io
                    // scheduler and runs after onAppUpgrade returns.
                    if (acct.isLoggedIn()) {
                        try {
                            // A new SelectionHelper is created for each account and passed to the
                            // cleaner along with that account's writable database.
                            val dataSource = SelectionHelper()
                            val db = acct.database.writableDatabase
                            // ignoreErrors drops failures from the cleanup itself. The catch only
                            // covers IOException thrown while setting it up, and other exceptions
                            // leave onAppUpgrade.
                            OperationHooks.onAssembly(
                                io.reactivex.internal.operators.completable.CompletableFromAction(LinkedNotesCleaner(db, dataSource))
                            )
                                .subscribeOn(Workers.io())
                                .onErrorComplete()
                                .subscribe()
                        } catch (ex: IOException) {
                            LOG.error("Couldn't clean up database", ex)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each entry of toPut into prefs with the putter matching its runtime type, then
     * applies everything in one write.
     */
    @JvmStatic
    fun putAllPreferences(
        prefs: SharedPreferences,
        toPut: Map<String, *>?
    ) {
        // A null or empty map returns without opening an editor.
        if (toPut != null && !toPut.isEmpty()) {
            val editor = prefs.edit()
            for (key in toPut.keys) {
                val value = toPut[key]
                // Null values, and values of any type not tested here such as Double, are skipped
                // without error.
                if (value is Int) {
                    editor.putInt(key, value)
                } else if (value is Boolean) {
                    editor.putBoolean(key, value)
                } else if (value is String) {
                    editor.putString(key, value)
                } else if (value is Float) {
                    editor.putFloat(key, value)
                } else if (value is Long) {
                    editor.putLong(key, value)
                } else if (value is Set<*>) {
                    // A Set is stored as a string set. A map returned by getAll only holds sets of
                    // the kind putStringSet accepts.
                    editor.putStringSet(key, value as MutableSet<String>)
                }
            }
            // apply writes the whole batch asynchronously, so prefs shows every key at once.
            editor.apply()
        }
    }

    // Attempt to cancel alarm. Returns true if canceled, false otherwise.
    private fun cancelAlarm(
        alarmMgr: AlarmManager?,
        pendingIntent: PendingIntent?
    ): Boolean {
        // A null pendingIntent, as returned by a FLAG_NO_CREATE lookup with no match, returns
        // false without touching alarmMgr. alarmMgr must be non-null whenever pendingIntent is
        // non-null.
        if (pendingIntent != null) {
            // AlarmManager.cancel removes any alarm set with a matching intent.
            alarmMgr!!.cancel(pendingIntent)
            // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups for it
            // return null, so a repeated lookup reports that nothing exists.
            pendingIntent.cancel()
            return true
        }
        return false
    }
}
