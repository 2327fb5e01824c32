package com.evernote.client

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.storage.StorageHelper2
import com.evernote.util.AccountUtils
import logging2.Logger2
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Moves the account's database off the SD card into the internal storage. A check (scheduled,
 * or run again by the user from the banner) decides whether the move can be done: the database
 * must be on the card, no note may wait to be uploaded (the move would lose it if it has to fall
 * back to a resync) and the internal storage must have room for it. The user is told the result
 * (the *_NOTIFY states, shown as a dialog, then acknowledged into the state the banner shows); a
 * move that is ready runs once the app goes to the background. When copying the database fails,
 * it is dropped and the account's data is synced again into the internal storage. The state is
 * kept in the preferences; listeners hear every change.
 */
object StorageMigrationJob {

    private val LOG = Logger2.forClass(StorageMigrationJob::class.java)

    private const val PREFS_NAME = "storage_migration"
    private const val KEY_STATUS = "status"
    private const val KEY_CHECK_SCHEDULED = "check_scheduled"
    private const val KEY_TEST_SCENARIO = "test_scenario"

    enum class MigrationStatus {
        /** Nothing to move: the database is not on the SD card. */
        MIGRATION_STATUS_DISABLED,
        /** The check runs again after a rejection. */
        MIGRATION_STATUS_REJECTED_RECHECKING,
        /** Not enough internal storage. */
        MIGRATION_STATUS_REJECTED,
        MIGRATION_STATUS_REJECTED_NOTIFY,
        /** Notes still wait to be uploaded. */
        MIGRATION_STATUS_REJECTED_DIRTY,
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY,
        /** The check passed; the user is told. */
        MIGRATION_STATUS_UNREJECTED_NOTIFY,
        /** The move runs once the app is in the background. */
        MIGRATION_STATUS_MANUAL_READY,
        MIGRATION_STATUS_MANUAL_SUCCESS,
        /** The copy failed; the data is synced again into the internal storage. */
        MIGRATION_STATUS_RESYNC_IN_PROGRESS,
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY,
        MIGRATION_STATUS_DONE
    }

    interface MigrationStatusListener {
        fun onMigrationStatusChanged(oldValue: MigrationStatus, newValue: MigrationStatus)
    }

    private val listeners = CopyOnWriteArrayList<MigrationStatusListener>()

    @Volatile
    private var migrating = false

    /**
     * The storage scenario chosen in the test settings (0 when none); read once per process, so a
     * new scenario applies after the app restarts.
     */
    @JvmField
    var version: Int = prefs().getInt(KEY_TEST_SCENARIO, 0)

    private fun prefs(): SharedPreferences =
        Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getMigrationStatus(): MigrationStatus {
        val name = prefs().getString(KEY_STATUS, null)
        return MigrationStatus.values().firstOrNull { it.name == name } ?: MigrationStatus.MIGRATION_STATUS_DISABLED
    }

    /** Sets [newStatus] if the status is still [oldStatus]; false when it changed meanwhile. */
    @JvmStatic
    fun changeMigrationStatus(oldStatus: MigrationStatus, newStatus: MigrationStatus): Boolean {
        synchronized(this) {
            if (getMigrationStatus() != oldStatus) {
                LOG.info("changeMigrationStatus - status is no longer $oldStatus; not setting $newStatus", null)
                return false
            }
            prefs().edit().putString(KEY_STATUS, newStatus.name).apply()
        }
        LOG.info("changeMigrationStatus - $oldStatus -> $newStatus", null)
        for (listener in listeners) {
            listener.onMigrationStatusChanged(oldStatus, newStatus)
        }
        return true
    }

    @JvmStatic
    fun addMigrationStatusListener(listener: MigrationStatusListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeMigrationStatusListener(listener: MigrationStatusListener) {
        listeners.remove(listener)
    }

    /** Runs the check again off the main thread; a check the user asked for notifies its result. */
    @JvmStatic
    fun recheckMigration(account: Account2, userTriggered: Boolean) {
        val status = getMigrationStatus()
        if (migrating || status == MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING
            || !changeMigrationStatus(status, MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING)) {
            return
        }
        Thread({
            val result = try {
                check(account, userTriggered)
            } catch (e: Exception) {
                LOG.error("recheckMigration - check failed", e)
                status
            }
            changeMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING, result)
        }, "StorageMigrationCheck").start()
    }

    private fun check(account: Account2, userTriggered: Boolean): MigrationStatus {
        val context = Evernote.getAppContext()
        val dbPath = account.getAccountInfo().getDbPath()
        val dbFile = if (dbPath != null) File(dbPath) else null
        if (dbFile == null || !dbFile.exists() || !StorageHelper2.isOnSdCard(context, dbPath)) {
            return MigrationStatus.MIGRATION_STATUS_DISABLED
        }
        if (countDirtyNotes(account) > 0) {
            return if (userTriggered) MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY
            else MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY
        }
        if (Environment.getDataDirectory().usableSpace < dbFile.length()) {
            return if (userTriggered) MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY
            else MigrationStatus.MIGRATION_STATUS_REJECTED
        }
        return MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY
    }

    private fun countDirtyNotes(account: Account2): Int {
        val db = account.getDatabase().readableDatabase
        var count = 0
        for (table in arrayOf("notes", "linked_notes")) {
            db.rawQuery("SELECT COUNT(*) FROM $table WHERE dirty=?", arrayOf("1")).use { cursor ->
                if (cursor.moveToFirst()) {
                    count += cursor.getInt(0)
                }
            }
        }
        return count
    }

    /** Copies the database into the internal storage; on failure the data is synced again there. */
    private fun migrate(account: Account2) {
        val context = Evernote.getAppContext()
        val info = account.getAccountInfo()
        val source = File(info.getDbPath() ?: return)
        migrating = true
        try {
            account.getDatabase().close()
            account.closeDatabase()
            val target = context.getDatabasePath(source.name)
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            info.setDbPath(target.path)
            AppPrefs.dbOnSdCard.setValue(false)
            if (!source.delete()) {
                LOG.warn("migrate - could not delete the old database on the card", null)
            }
            changeMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_READY, MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS)
        } catch (e: IOException) {
            LOG.error("migrate - copying the database failed; syncing the account again", e)
            info.setDbPath(null)
            AppPrefs.dbOnSdCard.setValue(false)
            changeMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_READY, MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY)
            resync()
        } finally {
            migrating = false
        }
    }

    /** Asks for the check to run when the next screen starts. */
    @JvmStatic
    fun schedule() {
        prefs().edit().putBoolean(KEY_CHECK_SCHEDULED, true).apply()
    }

    @JvmStatic
    fun onActivityStarted(activity: Activity) {
        if (prefs().getBoolean(KEY_CHECK_SCHEDULED, false)) {
            prefs().edit().putBoolean(KEY_CHECK_SCHEDULED, false).apply()
            val account = AccountUtils.accountManager().getAccountFromIntentOrActive(activity.intent)
            if (account.isLoggedIn()) {
                recheckMigration(account, false)
            }
        }
    }

    /** A resync that ran to its end has rebuilt the data in the internal storage. */
    @JvmStatic
    fun onAppForegrounded() {
        if (getMigrationStatus() == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS && !SyncService.isSyncing()) {
            val dbPath = AccountUtils.defaultAccount().getAccountInfo().getDbPath()
            if (dbPath != null && !StorageHelper2.isOnSdCard(Evernote.getAppContext(), dbPath)) {
                changeMigrationStatus(MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS, MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS)
            }
        }
    }

    /** A move that is ready runs now, while no screen uses the database. */
    @JvmStatic
    fun onAppBackgrounded() {
        if (getMigrationStatus() == MigrationStatus.MIGRATION_STATUS_MANUAL_READY && !migrating) {
            val account = AccountUtils.defaultAccount()
            Thread({ migrate(account) }, "StorageMigration").start()
        }
    }

    /** Screens that write attachments call this before they start. */
    @JvmStatic
    fun throwIfStorageMigrationRunning() {
        if (migrating) {
            throw IllegalStateException("The storage migration is running")
        }
    }

    /** Syncs the notes that block the move, so that the check can pass. */
    @JvmStatic
    fun startSync() {
        SyncService.startSync(Evernote.getAppContext(), null, "storage migration: dirty notes")
    }

    /** Syncs the account's data again into the internal storage. */
    @JvmStatic
    fun resync() {
        SyncService.requestSync(
            Evernote.getAppContext(),
            SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP),
            "storage migration resync"
        )
    }

    @JvmStatic
    fun getLearnMoreUri(): Uri {
        val supportUrl = AccountUtils.accountManager().activeAccountOrDefault.getAccountInfo().getSupportUrl()
        return Uri.parse(supportUrl ?: "https://help.notes.example").buildUpon()
            .appendQueryParameter("q", "storage migration").build()
    }

    @JvmStatic
    fun trackEvent(action: String) {
        Tracker.trackEvent("storage_migration", action, null)
    }

    /** Stores the storage scenario of the test settings; it applies after the app restarts. */
    @JvmStatic
    fun setTestScenario(scenario: Int) {
        prefs().edit().putInt(KEY_TEST_SCENARIO, scenario).commit()
    }

    /** Whether the device is rooted: an su binary stands in one of the usual places. */
    @JvmStatic
    fun isRooted(): Boolean {
        val paths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su")
        return paths.any { File(it).exists() }
    }
}
