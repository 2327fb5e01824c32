/*
 * Stores and serves every persisted setting of one account, spread over six SharedPreferences
 * files named from its user id. The constructor opens those files and moves older entries out of
 * the main file into the dedicated ones, once per install. It then registers the object as a
 * change listener on all six files and passes each change on to its own listener set. Most members
 * read or write one key. Many setters only stage their edit on one shared editor of the main file
 * until applyChanges is true or a later call applies that editor. The username, the sync status
 * and the login info are cached in memory, and the setters that change them reset those caches.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Base64 as Base64Codec
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.collect.UriConverters
import com.evernote.billing.InternalSKUs
import com.evernote.client.tracker.Tracker
import com.evernote.messages.EvernoteGCM
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.SyncStatus
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils
import com.evernote.util.AuthCookieHelper
import com.evernote.util.CollectionUtil
import com.evernote.util.CrashReporter
import com.obnevio.R
import crashlog.CrashLog
import logging2.Logger2
import com.evernote.client.login.LoginInfo
import model.BusinessUserRole
import app.image.PremiumStatus
import app.image.ServiceLevel
import app.image.SuperVipChannel
import app.image.User
import app.image.UserAttributes
import app.image.UserPhone
import com.evernote.provider.ProviderQueries
import query.Converter
import query.QueryResult
import schedulers.RxSchedulers
import java.io.UnsupportedEncodingException
import java.util.Arrays
import java.util.Date
import java.util.regex.Pattern

/**
 * One instance serves exactly one user id. It acts as the preference listener for all of that
 * user's files, so each change in any of them reaches the listeners added through addPrefListener.
 */
open class AccountInfo3 constructor(context: Context, userId: Int) : AccountInfo2(userId),
    OnSharedPreferenceChangeListener {

    companion object {
        /**
         * Shared by every instance. Each log call in this class passes null as the second
         * argument.
         */
        protected val log: Logger2 = Logger2.forTag(AccountInfo3::class.java.simpleName)
    }

    /**
     * Filled lazily by getUsername and overwritten by setUsername. A stored null is not cached, so
     * the file is read again on every call until a name exists.
     */
    private var cachedUsername: String? = null
    /**
     * Held only in memory and never written to a preferences file, so it falls back to false
     * whenever a new instance is created.
     */
    private var searchIndexing: Boolean = false
    /**
     * In-memory copy of the sync status held in syncStatePrefs. setSyncStatus assigns it before
     * writing, so readers see the new status before the asynchronous apply completes.
     */
    private var cachedSyncStatus: SyncStatus? = null
    /**
     * Extra diagnostic key/value pairs. Within this class they are only read, by
     * getAccountInfoPairs, which appends them after the fixed entries.
     */
    private val extraAccountInfo: HashMap<String, String> = HashMap()
    /**
     * Listeners that receive every change forwarded from the six files. Access is guarded by
     * synchronizing on this set, both when the set is changed and while events are delivered.
     */
    private val listeners: MutableSet<OnSharedPreferenceChangeListener> = HashSet()
    /**
     * Main per-user file, wrapped in CachedSharedPreferences with the io scheduler. Almost every
     * getter without another file named in it reads from here.
     */
    private val userPrefs: SharedPreferences
    /**
     * One editor shared by all setters that take applyChanges. Edits staged here with applyChanges
     * false stay pending until some later call applies or commits this editor, and that call then
     * writes them all together.
     */
    private val userPrefsEditor: Editor
    /**
     * Sync progress, status, message, notebook and flags. This file is read only by getSyncStatus
     * and written only by setSyncStatus through syncStateEditor.
     */
    private val syncStatePrefs: SharedPreferences
    private val syncStateEditor: Editor
    private val commonSyncPrefs: SharedPreferences
    /**
     * Holds the upsell and desktop-install entries and the list of dismissed notebook reminder
     * dialogs. Its setters open a fresh editor and apply at once.
     */
    private val upsellPrefs2: SharedPreferences
    private val countsPrefs: SharedPreferences
    private val uiSettingsPrefs: SharedPreferences

    init {
        log.debug("creating new AccountInfo()::userId:" + userId, null)
        // Guards the range: zero or any negative id is rejected before any file is opened.
        if (userId <= 0) {
            throw IllegalArgumentException("user id cannot be 0")
        }
        // The main file name comes from the base class. The five side files use prefFileName, so
        // all six are keyed by the same user id.
        val prefName: String = AccountInfo2.preferencesName(userId)
        // The main file is wrapped in CachedSharedPreferences. The other five are opened directly
        // from the context.
        val cachedPrefs = CachedSharedPreferences(this, context.getSharedPreferences(prefName, 0), RxSchedulers.io())
        userPrefs = cachedPrefs
        // The editor comes from the wrapper's inner CachedEditor class, not from a plain edit()
        // call, so staged edits go through the cached wrapper.
        userPrefsEditor = cachedPrefs.CachedEditor()
        syncStatePrefs = context.getSharedPreferences(this.prefFileName("sync_state"), 0)
        syncStateEditor = syncStatePrefs.edit()
        commonSyncPrefs = context.getSharedPreferences(this.prefFileName("common_sync"), 0)
        upsellPrefs2 = context.getSharedPreferences(this.prefFileName("upsell"), 0)
        countsPrefs = context.getSharedPreferences(this.prefFileName("counts"), 0)
        uiSettingsPrefs = context.getSharedPreferences(this.prefFileName("ui_settings"), 0)
        // Version 1 moves entries out of the main preference file into the dedicated files
        if (userPrefs.getInt("PrefVersion", 0) != 1) {
            // Uses a separate editor from edit() rather than userPrefsEditor, so removals made by
            // the migration do not mix with edits staged by other setters.
            val oldPrefs: Editor = userPrefs.edit()
            val all: Map<String, *>? = userPrefs.getAll()
            // An empty main file, as on a first login, has nothing to migrate. Only the version
            // marker is written, in the else branch.
            if (all != null && all.size != 0) {
                val syncStateMigration: Editor = syncStatePrefs.edit()
                for (pe in AccountInfo2.SYNC_STATE_PREFS) {
                    if (this.migratePreference(userPrefs, syncStateMigration, pe)) {
                        // A key is dropped from the main file only after migratePreference has
                        // staged it on the target editor. Keys absent from the old file stay
                        // untouched.
                        oldPrefs.remove(pe.label)
                    }
                }
                // Each target file's edits are applied before oldPrefs.apply, so the copies are
                // written ahead of the removals from the main file.
                syncStateMigration.apply()

                val upsellMigration: Editor = upsellPrefs2.edit()
                for (pe in AccountInfo2.UPSELL_PREFS) {
                    if (this.migratePreference(userPrefs, upsellMigration, pe)) {
                        oldPrefs.remove(pe.label)
                    }
                }
                upsellMigration.apply()

                val countsMigration: Editor = countsPrefs.edit()
                for (pe in AccountInfo2.COUNTS_PREFS) {
                    if (this.migratePreference(userPrefs, countsMigration, pe)) {
                        oldPrefs.remove(pe.label)
                    }
                }
                countsMigration.apply()

                val commonSyncMigration: Editor = commonSyncPrefs.edit()
                for (pe in AccountInfo2.COMMON_SYNC_PREFS) {
                    if (this.migratePreference(userPrefs, commonSyncMigration, pe)) {
                        oldPrefs.remove(pe.label)
                    }
                }
                commonSyncMigration.apply()

                val uiSettingsMigration: Editor = uiSettingsPrefs.edit()
                for (pe in AccountInfo2.UI_SETTINGS_PREFS) {
                    if (this.migratePreference(userPrefs, uiSettingsMigration, pe)) {
                        oldPrefs.remove(pe.label)
                    }
                }
                uiSettingsMigration.apply()

                // Migration also backfills a missing login date with the current time, so
                // isExistingUser has a value to compare against.
                if (userPrefs.getLong("loginDate", 0L) == 0L) {
                    oldPrefs.putLong("loginDate", System.currentTimeMillis())
                }

                // Writing version 1 in the same batch as the removals makes this block run at most
                // once per user file. Any later construction skips it.
                oldPrefs.putInt("PrefVersion", 1)
                oldPrefs.apply()
            } else {
                // Marks an empty file as migrated, so the copy loops never run for this user
                // afterwards.
                oldPrefs.putInt("PrefVersion", 1).apply()
            }
        }

        // Runs on every construction. It covers the path where the migration branch did not store
        // a login date, for example a file already at version 1 without one. It uses the shared
        // editor.
        if (userPrefs.getLong("loginDate", 0L) == 0L) {
            userPrefsEditor.putLong("loginDate", System.currentTimeMillis())
            userPrefsEditor.apply()
        }

        // Registering on all six files is undone in clean. Each change event lands in
        // onSharedPreferenceChanged and is forwarded from there.
        userPrefs.registerOnSharedPreferenceChangeListener(this)
        syncStatePrefs.registerOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.registerOnSharedPreferenceChangeListener(this)
        upsellPrefs2.registerOnSharedPreferenceChangeListener(this)
        countsPrefs.registerOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Copies one entry from the old file to the new editor with the getter and putter that match
     * pe.count. The new editor is only staged here; the caller applies it.
     */
    private fun migratePreference(
        oldPrefs: SharedPreferences,
        newPrefs: Editor,
        pe: AppPreferences.ValueEntry
    ): Boolean {
        // Returns false only when the key is absent, which tells the caller to leave the old file
        // alone for that key.
        if (!oldPrefs.contains(pe.label)) {
            return false
        } else {
            // Entry types: 1 boolean, 2 int, 3 long, 4 float, 5 string
            when (pe.count) {
                1 -> newPrefs.putBoolean(pe.label, oldPrefs.getBoolean(pe.label, false))
                2 -> newPrefs.putInt(pe.label, oldPrefs.getInt(pe.label, 0))
                3 -> newPrefs.putLong(pe.label, oldPrefs.getLong(pe.label, 0L))
                4 -> newPrefs.putFloat(pe.label, oldPrefs.getFloat(pe.label, 0.0F))
                5 -> newPrefs.putString(pe.label, oldPrefs.getString(pe.label, null))
                else -> {
                }
            }

            // Reaching this line means the key existed in the old file, so the caller goes on to
            // remove it there.
            return true
        }
    }

    /**
     * Example: userId 42 and key "counts" give "42_counts.pref". Different users never share a
     * side file.
     */
    private fun prefFileName(key: String): String {
        return "${userId}_$key.pref"
    }

    /**
     * Shared by getServiceLevel, getPreviousServiceLevel, getPeanutsLevel and getAiLevel. In every
     * failure case the answer is BASIC.
     */
    private fun getServiceLevelPref(key: String?): ServiceLevel {
        if (TextUtils.isEmpty(key)) {
            log.warn("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC", null)
            return ServiceLevel.BASIC
        } else {
            val basic: ServiceLevel = ServiceLevel.BASIC
            // A missing key reads back as BASIC's own value, so an unset level resolves to BASIC
            // without any report.
            val level: ServiceLevel? = ServiceLevel.findByValue(userPrefs.getInt(key, basic.value))
            return if (level == null) {
                log.warn(
                    "getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC",
                    null
                )
                // Reached only when a stored int matches no ServiceLevel. The bad value is
                // reported through CrashReporter, and BASIC is returned instead of null.
                CrashReporter.reportException(
                    Throwable(
                        "getServiceLevelPref - for key = " + key + " found null ServiceLevel"
                    )
                )
                basic
            } else {
                level
            }
        }
    }

    override fun getBizNoteStoreUrl(): String? {
        return userPrefs.getString("BIZ_NOTE_STORE_URL", null)
    }

    /**
     * Reads from countsPrefs, not the main file. -1 means that count was never stored.
     */
    override fun getCount(key: String?): Int {
        return countsPrefs.getInt(key, -1)
    }

    override fun getUserNotebookMax(): Int {
        return userPrefs.getInt("USER_NOTEBOOK_MAX", 250)
    }

    override fun isTspSetupStarted(): Boolean {
        return userPrefs.getBoolean("tsp_setup_started", false)
    }

    /**
     * Pattern used by every setter that takes applyChanges: the put is always staged on the shared
     * editor, and the file is written only when applyChanges is true or some later call applies
     * that editor.
     */
    override fun setDefaultNotebook(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("default_notebook", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setMarketingUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapMarketingUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Keeps the previous message when the new status has none. Then it updates the memory cache
     * and writes every field to syncStatePrefs in one apply.
     */
    override fun setSyncStatus(newStatus: SyncStatus) {
        var targStatus: SyncStatus = newStatus
        // Example: the stored message is "Syncing" and a new status arrives with an empty message.
        // The rebuilt status copies every field of the new one except the message, which is taken
        // from getSyncStatus, so "Syncing" stays.
        if (TextUtils.isEmpty(newStatus.statusMsg)) {
            targStatus = SyncStatus(
                newStatus.account,
                newStatus.progress,
                newStatus.status,
                newStatus.lowMemory,
                this.getSyncStatus().statusMsg,
                newStatus.notebookName
            )
        }

        // The cache is assigned before the file write, so a getSyncStatus call in between already
        // returns targStatus.
        cachedSyncStatus = targStatus
        syncStateEditor.putString("SYNC_STATUS_MSG", targStatus.statusMsg)
        syncStateEditor.putInt("SYNC_STATUS_PROGRESS", targStatus.progress)
        syncStateEditor.putInt("SYNC_STATUSE", targStatus.status)
        syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", targStatus.notebookName)
        // lowMemory is kept as an int flag, 1 or 0. getSyncStatus treats only 1 as true.
        syncStateEditor.putInt("SYNC_STATUS_FLAGS", if (targStatus.lowMemory) 1 else 0)
        syncStateEditor.apply()
    }

    override fun getLastUpdatedBusinessNotesTime(): Long {
        return countsPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0L)
    }

    override fun getNumberOfLinkedNotebooks(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1)
    }

    override fun getShortcutsLastLocalUpdatedTime(): Long {
        return userPrefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1L)
    }

    /**
     * China accounts can upgrade until they are business or pro. All other accounts can upgrade
     * until isPremiumOrBetter is true.
     */
    override fun canUpgrade(): Boolean {
        return if (this.isChinaAccount()) {
            !this.isBusinessOrPro()
        } else {
            !this.isPremiumOrBetter()
        }
    }

    /**
     * Setters of this form open their own editor and apply at once. They do not write any edits
     * left pending on userPrefsEditor.
     */
    override fun setDesktopInstallEmailSent(value: Long) {
        upsellPrefs2.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", value).apply()
    }

    override fun setMaterialSizeMax(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("MATERIAL_SIZE_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setTaskLastSyncTime(value: Long) {
        userPrefs.edit().putLong("KEY_TASK_LAST_SYNC_TIME", value).apply()
    }

    override fun getBusinessRole(): Int {
        return userPrefs.getInt("BUSINESS_ROLE", BusinessUserRole.NORMAL.getValue())
    }

    override fun getNumberOfLinkedTags(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1)
    }

    override fun getUserStoreUrl(): String? {
        return userPrefs.getString("AcctInfoUserStoreUrl", null)
    }

    /**
     * True if either the service level is BUSINESS or any positive business id is stored, so a
     * basic-level user with a business id counts as a business account.
     */
    override fun isBusinessAccount(): Boolean {
        return this.isServiceLevelBusiness() || this.getBusinessId() > 0
    }

    override fun setDesktopUpsellResellDate(value: Long) {
        upsellPrefs2.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", value).apply()
    }

    override fun setMessageStoreUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoMessageStoreUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun clearTspSetup() {
        userPrefsEditor.remove("tsp_setup_pending")
        userPrefsEditor.remove("tsp_setup_started")
        userPrefsEditor.apply()
    }

    override fun getBizShardId(): String? {
        return userPrefs.getString("BIZ_SHARD_ID", null)
    }

    override fun getNumberOfNotebooks(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1)
    }

    override fun getTimezone(): String? {
        return userPrefs.getString("timezone", null)
    }

    /**
     * Compares the stored business id with the argument and logs both values at debug level.
     */
    override fun isUserBusinessId(businessId: Int): Boolean {
        val userBusinessId: Int = userPrefs.getInt("BUSINESS_ID", 0)
        log.debug(
            "isUserBusinessId()::businessId=" + businessId + "::userBusinessId=" + userBusinessId, null
        )
        // A stored 0 means no business. The answer is then false even when businessId is also 0.
        if (userBusinessId == 0) {
            return false
        }
        return userBusinessId == businessId
    }

    override fun setDesktopUpsellCheckDone(value: Boolean) {
        upsellPrefs2.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", value).apply()
    }

    override fun setPremiumExpiration(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("premium_expiration", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setTspSetupStarted() {
        userPrefsEditor.putBoolean("tsp_setup_started", true)
        userPrefsEditor.apply()
    }

    override fun getBizUploadedSize(): Long {
        return userPrefs.getLong("BIZ_UPLOADED_SIZE", 0L)
    }

    override fun getNumberOfNotes(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTES", -1)
    }

    override fun getWebSocketUrl(): String? {
        return userPrefs.getString("AcctInfoWebSocketUrl", null)
    }

    override fun isServiceLevelBusiness(): Boolean {
        return this.getServiceLevel() == ServiceLevel.BUSINESS
    }

    override fun setDisplayUsername(value: String?) {
        userPrefsEditor.putString("displayusername", value)
        userPrefsEditor.apply()
    }

    override fun setNextPaymentDueOfSuperVip(value: Long) {
        // A value of 0 is ignored, so this setter cannot clear the stored due date back to 0.
        if (value != 0L) {
            userPrefsEditor.putLong("next_payment_due_of_super_vip", value).apply()
        }
    }

    override fun setTimeVipSource(value: Int) {
        userPrefsEditor.putInt("SP_KEY_TIME_VIP_SOURCE", value).apply()
    }

    override fun getBusinessUserEmail(): String? {
        return userPrefs.getString("BUSINESS_USER_EMAIL", null)
    }

    override fun getNumberOfPlaces(): Int {
        return countsPrefs.getInt("NUMBER_OF_PLACES", -1)
    }

    /**
     * Cached on first read. A setUsername call replaces the cache, so direct writes to the
     * "username" key from elsewhere would not show up here.
     */
    override fun getUsername(): String? {
        if (cachedUsername == null) {
            cachedUsername = userPrefs.getString("username", null)
            log.debug(
                StringBuilder("getUsername()::").append(cachedUsername).append(" / ")
                    .append(userId).toString(), null
            )
        }

        return cachedUsername
    }

    /**
     * isBusinessAccount already counts both the BUSINESS level and a positive business id.
     */
    override fun isBusinessOrPro(): Boolean {
        return this.isBusinessAccount() || this.isPro()
    }

    override fun setDisplayUsername(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("displayusername", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserNoteResourceCountMax(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_NOTE_RESOURCE_COUNT_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setTwitterEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapTwitterEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getBizVaultUserId(): Int {
        return userPrefs.getInt("BIZ_VAULT_USER_ID", 0)
    }

    override fun getNumberOfShortcuts(): Int {
        return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1)
    }

    override fun getLastUsnChange(): Long {
        return userPrefs.getLong("LAST_USN_CHANGE", 0L)
    }

    /**
     * False only when the flag is stored false and the account is a China account. For example, a
     * non-China account gets true even with the flag false.
     */
    override fun isEmailAvailable(): Boolean {
        return userPrefs.getBoolean("email_available", true) || !this.isChinaAccount()
    }

    override fun setLastEmailConfirm(value: Long) {
        userPrefsEditor.putLong("last_email_confirm", value)
        userPrefsEditor.apply()
    }

    override fun setNoteSharingEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapNoteSharingEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUpdatedBusinessNotes(value: Int) {
        countsPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", value).apply()
    }

    override fun getBizWebApiPrefix(): String? {
        return userPrefs.getString("BIZ_WEB_API_PREFIX", null)
    }

    override fun getNumberOfTags(): Int {
        return countsPrefs.getInt("NUMBER_OF_TAGS", -1)
    }

    override fun getUtilityApiUrl(): String? {
        return userPrefs.getString("AcctInfoUtilityApiUrl", null)
    }

    /**
     * The opposite case of isServiceLevelBusiness within isBusinessAccount: a business id exists
     * but the level is something else.
     */
    override fun hasBusinessIdOnly(): Boolean {
        return !this.isServiceLevelBusiness() && this.getBusinessId() > 0
    }

    override fun setEmailVerified(value: Boolean) {
        this.setEmailVerified(value, true)
    }

    override fun setNoteSizeMax(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("NOTE_SIZE_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUploadLimitEnd(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("upload_limit_end", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Without a stored value, the built-in card-scan address is returned, so the result is never
     * null.
     */
    override fun getCardscanUrl(): String {
        return userPrefs.getString("BootstrapCardscanUrl", "https://cscan.notes.example/cardagain") as String
    }

    override fun getOneClickSetPasswordUrl(): String? {
        return userPrefs.getString("ONE_CLICK_SET_PASSWORD_URL", null)
    }

    override fun getWebPrefixUrl(): String? {
        return userPrefs.getString("AcctInfoWebPrefixUrl", null)
    }

    override fun isPlus(): Boolean {
        return this.getServiceLevel() == ServiceLevel.PLUS
    }

    /**
     * Marks the email verified or not. Unverifying also resets the last confirmation time.
     */
    override fun setEmailVerified(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("email_verified", value)
        // Setting false also stages last_email_confirm as 0, so getLastEmailConfirm then returns 0
        // and not its -1 default.
        if (!value) {
            userPrefsEditor.putLong("last_email_confirm", 0L)
        }

        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setNotebookSharingEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapNotebookSharingEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUploadLimit(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("upload_limit", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getCollapsedStacks(): String? {
        return uiSettingsPrefs.getString("collapsed_stacks", null)
    }

    /**
     * Uses the current username as the key suffix. See setSnoteUploadBlockedUntil for how the key
     * is formed.
     */
    override fun getSnoteUploadBlockedUntil(): Long {
        return this.getSnoteUploadBlockedUntil(this.getUsername())
    }

    override fun getWebUiUrl(): String? {
        return userPrefs.getString("BootstrapWebUiUrl", null)
    }

    override fun isPlusOrHigher(): Boolean {
        return this.isPlus() || this.isPremiumOrBetter()
    }

    /**
     * Copies the email confirmation state from a server User. Returns false, with no change made,
     * when the user or its attributes are null.
     */
    override fun updateEmailConfirmation(user: User?, applyChanges: Boolean): Boolean {
        if (user != null) {
            val userAttributes: UserAttributes? = user.getAttributes()
            if (userAttributes != null) {
                // With a confirmation time present, the account is marked verified and that time
                // is stored. Otherwise it is marked unverified, which also stages
                // last_email_confirm as 0.
                if (userAttributes.isSetEmailAddressLastConfirmed()) {
                    this.setEmailVerified(true, applyChanges)
                    val emailAddressLastConfirmed: Long = userAttributes.getEmailAddressLastConfirmed()
                    userPrefsEditor.putLong("last_email_confirm", emailAddressLastConfirmed)
                    if (applyChanges) {
                        userPrefsEditor.apply()
                    }
                } else {
                    this.setEmailVerified(false, applyChanges)
                }

                // True means the attributes were applied, whether or not a confirmation time was
                // set.
                return true
            }
        }

        return false
    }

    override fun setNoteStoreUrl(value: String?) {
        userPrefsEditor.putString("AcctInfoNoteStoreUrl", value)
        userPrefsEditor.apply()
    }

    /**
     * Convenience form that always applies.
     */
    override fun setUploadPercentage(quota: Int) {
        this.setUploadPercentage(quota, true)
    }

    override fun getCommEngineUrl(): String? {
        return userPrefs.getString("AcctInfoCommEngineUrl", null)
    }

    /**
     * Example: a key of "abc" gives "snote_upload_blocked_until_abc". A null key makes the Kotlin
     * template produce "snote_upload_blocked_until_null". The stored value defaults to 0.
     */
    override fun getSnoteUploadBlockedUntil(key: String?): Long {
        return userPrefs.getLong("snote_upload_blocked_until_$key", 0L)
    }

    override fun getWorkspaceDashboardUrl(): String? {
        return userPrefs.getString("WORKSPACE_DASHBOARD_URL", null)
    }

    override fun isPremium(): Boolean {
        return this.getServiceLevel() == ServiceLevel.PREMIUM
    }

    override fun setReminderEmailDigests(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("reminder_email_digests", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setNoteStoreUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoNoteStoreUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Synchronized, so concurrent callers never interleave their staged flags on the shared
     * editor.
     */
    @Synchronized
    override fun setUploadPercentage(quota: Int, applyChanges: Boolean) {
        val editor: Editor = userPrefsEditor
        // Leaves at most one upload_over flag set. Examples: 96 sets over_95, 95 sets over_75 (the
        // test is strictly greater), 51 sets over_50, and 50 clears all three.
        if (quota > 95) {
            editor.putBoolean("upload_over_95", true)
            editor.remove("upload_over_50").remove("upload_over_75")
        } else if (quota > 75) {
            editor.putBoolean("upload_over_75", true)
            editor.remove("upload_over_50").remove("upload_over_95")
        } else if (quota > 50) {
            editor.putBoolean("upload_over_50", true)
            editor.remove("upload_over_75").remove("upload_over_95")
        } else {
            editor.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75")
        }

        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getUserDevicesUsed(): Int {
        return userPrefs.getInt("USER_DEVICES_USED", 0)
    }

    /**
     * Reads encrypted_password, Base64-decodes it and runs the result through
     * AppPreferences.xorEncrypt keyed by the current username. The stored value is therefore only
     * readable under the same username it was written with.
     */
    override fun getPassword(): String? {
        val username: String? = this.getUsername()
        var decodedPassword: String?
        try {
            val encryptedPassword: String? = userPrefs.getString("encrypted_password", null)
            if (encryptedPassword != null) {
                // Decoded with flag 0, the same flag setAuthToken and getAuthToken use for their
                // own value.
                val bytes: ByteArray = encryptedPassword.toByteArray()
                decodedPassword = String(Base64Codec.decode(bytes, 0, bytes.size, 0), Charsets.UTF_8)
            } else {
                decodedPassword = null
            }
        } catch (e: UnsupportedEncodingException) {
            log.error(e.toString(), e)
            decodedPassword = null
        }

        // A missing stored password gives null. Only the UnsupportedEncodingException path above
        // is caught here.
        return if (decodedPassword != null) String(AppPreferences.xorEncrypt(decodedPassword, username)!!) else null
    }

    /**
     * Defaults to an empty string, not null, when nothing is stored.
     */
    override fun getZyNotebookGuid(): String? {
        return userPrefs.getString("ZY_NOTEBOOK_GUID", "")
    }

    /**
     * Pro counts as premium-or-better, as does any business account through isBusinessAccount.
     */
    override fun isPremiumOrBetter(): Boolean {
        return this.isPremium() || this.isBusinessAccount() || this.isPro()
    }

    override fun setEmailGateway(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapEmailGateway", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setNumberOfShortcuts(value: Int) {
        countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", value).apply()
    }

    override fun setUploaded(value: Long) {
        commonSyncPrefs.edit().putLong("uploaded", value).apply()
    }

    override fun getCurrentSku(): String? {
        return userPrefs.getString("current_sku", null)
    }

    /**
     * The key is computed by DisplayUtils.getStorageKey on each call, and setStorageKeyValue
     * computes it the same way, so both sides use the same key. -1 means nothing is stored.
     */
    override fun getStorageKeyValue(): Long {
        val theKey: String = DisplayUtils.getStorageKey()
        return userPrefs.getLong(theKey, -1L)
    }

    override fun isPremiumStatusNone(): Boolean {
        return userPrefs.getInt("user_premium_status", 0) == PremiumStatus.NONE.getValue()
    }

    override fun isPro(): Boolean {
        return this.getServiceLevel() == ServiceLevel.PRO
    }

    @Deprecated("")
    override fun setEncryptedPassword(value: String?) {
        userPrefs.edit().putString("encrypted_password", value).apply()
    }

    override fun setOneClickAccountCreationDate(value: Long) {
        userPrefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", value).apply()
    }

    override fun setAddedShortcut() {
        userPrefs.edit().putBoolean("ADDED_SHORTCUT", true).apply()
    }

    override fun getDefaultBusinessCardNotebook(): String? {
        return userPrefs.getString("DEFAULT_BUSINESS_CARD_NB", null)
    }

    /**
     * Goes through getServiceLevelPref, so a missing or unknown stored value yields BASIC.
     */
    override fun getPeanutsLevel(): ServiceLevel {
        return this.getServiceLevelPref("member_peanuts_level")
    }

    override fun isPremiumAmazonRecurring(): Boolean {
        return userPrefs.getBoolean("premium_amazon_recurring", false)
    }

    /**
     * Returns true when the given SKU corresponds to the plan the user already has. A null SKU is
     * only logged and then handled like any other input.
     */
    override fun matchesUserServiceLevel(sku: String?): Boolean {
        if (sku == null) {
            log.debug("matchesUserServiceLevel: SKU is null! This should not happen", null)
        }

        val internalSku: String?
        if (CollectionUtil.containsObject(sku, InternalSKUs.ALL_SKUS)) {
            // SKUs already in the internal list are used unchanged.
            internalSku = sku
        } else if (UriConverters.isCollectSku(sku)) {
            if (UriConverters.isCollectSku(sku)) {
                // Collect SKUs are normalized by replacing dashes with underscores, for example
                // "a-b" becomes "a_b".
                internalSku = sku?.replace("-", "_")
            } else {
                internalSku = null
            }
        } else {
            // Any other SKU is translated by the account's billing util.
            internalSku = this.getAccount().getBillingUtil().getInternalSku(sku)
        }

        // A SKU that cannot be resolved never counts as a match.
        if (internalSku == null) {
            return false
        }
        log.debug(
            StringBuilder("Account already upgraded to serviceLevel:").append(this.getServiceLevel())
                .append(" sku:").append(sku).toString(), null
        )
        // Only PREMIUM and PLUS levels can match. For any other level the result is false.
        return when (this.getServiceLevel()) {
            // Premium accounts match the monthly or yearly premium SKU. Any business account also
            // matches here, whatever the SKU.
            ServiceLevel.PREMIUM -> "premium_1mon" == internalSku || "premium_1year" == internalSku || this.isBusinessAccount()
            ServiceLevel.PLUS -> "plus_1mon" == internalSku || "plus_1year" == internalSku
            else -> false
        }
    }

    /**
     * Writes several counts to countsPrefs in one apply. -1 in any argument means "leave that
     * count as it is".
     */
    override fun setCounts(
        notes: Int,
        businessNotes: Int,
        places: Int,
        tags: Int,
        linkedTags: Int,
        notebooks: Int,
        linkedNotebooks: Int,
        skitches: Int,
        snotes: Int,
        shortcuts: Int,
        qMemo: Int
    ) {
        val editor: Editor = countsPrefs.edit()
        // Example: setCounts(10, -1, …) updates NUMBER_OF_NOTES to 10 and keeps the stored
        // business note count.
        if (notes != -1) {
            editor.putInt("NUMBER_OF_NOTES", notes)
        }

        if (businessNotes != -1) {
            editor.putInt("NUMBER_OF_BUSINESS_NOTES", businessNotes)
        }

        if (places != -1) {
            editor.putInt("NUMBER_OF_PLACES", places)
        }

        if (tags != -1) {
            editor.putInt("NUMBER_OF_TAGS", tags)
        }

        if (linkedTags != -1) {
            editor.putInt("NUMBER_OF_LINKED_TAGS", linkedTags)
        }

        if (notebooks != -1) {
            editor.putInt("NUMBER_OF_NOTEBOOKS", notebooks)
        }

        if (linkedNotebooks != -1) {
            editor.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks)
        }

        if (skitches != -1) {
            editor.putInt("NUMBER_OF_SKITCHES", skitches)
        }

        if (snotes != -1) {
            editor.putInt("NUMBER_OF_SNOTES", snotes)
        }

        if (shortcuts != -1) {
            editor.putInt("NUMBER_OF_SHORTCUTS", shortcuts)
        }

        if (qMemo != -1) {
            editor.putInt("NUMBER_OF_QMEMO_NOTES", qMemo)
        }

        // A single apply covers all the counts written in this call. Listeners then get one change
        // event per changed key.
        editor.apply()
    }

    override fun setOneClickSetPasswordUrl(value: String?) {
        userPrefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", value).apply()
    }

    override fun setUserAdvertisedDeviceLimit(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_ADVERTISED_DEVICE_LIMIT", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getDefaultBusinessNotebook(): String? {
        // When no business default is stored, the user notebook is used as fallback, and null is
        // returned if both are missing.
        return userPrefs.getString("DEFAULT_BUSINESS_NB", userPrefs.getString("USER_NOTEBOOK", null))
    }

    override fun getPhotoLastUpdated(): Long {
        return userPrefs.getLong("photo_last_updated", 0L)
    }

    override fun isBusinessSsoDone(): Boolean {
        return this.isBusinessAccount() && userPrefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false)
    }

    /**
     * Writes whatever setters with applyChanges false have staged on the shared editor, for
     * example a batch of URL updates.
     */
    override fun applyPendingChanges() {
        userPrefsEditor.apply()
    }

    override fun setEverMindVipEnabled(ever: Boolean) {
        userPrefsEditor.putBoolean("SP_KEY_EVER_MIND_VIP_ENABLE", ever).apply()
    }

    /**
     * Keyed by the current username, like getSnoteUploadBlockedUntil().
     */
    override fun setSnoteUploadBlockedUntil(value: Long) {
        this.setSnoteUploadBlockedUntil(this.getUsername(), value)
    }

    override fun setEmail(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("email", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Business-level accounts use the business default notebook. Every other account uses the
     * personal one.
     */
    override fun getEffectiveDefaultNotebook(): String? {
        return if (this.isServiceLevelBusiness()) this.getDefaultBusinessNotebook() else this.getDefaultNotebook()
    }

    override fun getPhotoUrl(): String? {
        return userPrefs.getString("photo_url", null)
    }

    override fun isBusinessSsoNeeded(): Boolean {
        return this.isBusinessAccount() && userPrefs.getBoolean("BUSINESS_SSO_NEEDED", false)
    }

    override fun addPrefListener(listener: OnSharedPreferenceChangeListener) {
        // Holds the same lock as onSharedPreferenceChanged, so adding a listener never overlaps
        // with an event being delivered. Adding a listener that is already present has no effect.
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun setEverTimeVipEnabled(ever: Boolean) {
        userPrefsEditor.putBoolean("SP_KEY_EVER_TIME_VIP_ENABLE", ever).apply()
    }

    override fun setSnoteUploadBlockedUntil(theKey: String?, value: Long) {
        // No null check on theKey. See getSnoteUploadBlockedUntil(key) for how the key string is
        // formed.
        userPrefs.edit().putLong("snote_upload_blocked_until_$theKey", value).apply()
    }

    override fun setEmailAvailable(value: Boolean) {
        userPrefs.edit().putBoolean("email_available", value).apply()
    }

    override fun getDefaultNotebook(): String? {
        return userPrefs.getString("default_notebook", null)
    }

    override fun getPreferencesUsn(): Int {
        return userPrefs.getInt("PREFERENCES_USN", -1)
    }

    override fun isCtdidBound(): Boolean {
        return userPrefs.getBoolean("USER_BINDED_CTDID", false)
    }

    override fun setAiLevel(level: ServiceLevel) {
        userPrefsEditor.putInt("member_ai_level", level.value).apply()
    }

    override fun setFacebookEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapFacebookEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setStorageKeyValue(value: Long) {
        val theKey: String = DisplayUtils.getStorageKey()
        userPrefs.edit().putLong(theKey, value).apply()
    }

    override fun setEvernoteEmail(email: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("evernote_email", email)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getDesktopInstallEmailSent(): Long {
        return upsellPrefs2.getLong("DESKTOP_INSTALL_EMAIL_SENT", -1L)
    }

    override fun getSharedPreferences(): SharedPreferences {
        return userPrefs
    }

    override fun isChinaAccount(): Boolean {
        // getProfileName falls back to the China profile name when no profile is stored, so an
        // account without a stored profile name counts as a China account here.
        return "Evernote-China".equals(this.getProfileName(), ignoreCase = true)
    }

    /**
     * Each task stores one boolean under its prefString. isMaintenanceTaskDone reads it and
     * clearMaintenanceTask removes it.
     */
    override fun setMaintenanceTask(task: AccountInfo2.MaintenanceTask) {
        userPrefs.edit().putBoolean(task.prefString, true).apply()
    }

    override fun setPeanutsLevel(level: ServiceLevel) {
        userPrefsEditor.putInt("member_peanuts_level", level.value).apply()
    }

    override fun setUserId(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("userid", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getDesktopUpsellResellDate(): Long {
        return upsellPrefs2.getLong("DESKTOP_UPSELL_RESELL_DATE", -1L)
    }

    override fun getCommerceService(): String? {
        return userPrefs.getString("commerce_service", "")
    }

    /**
     * True only when a non-empty comm engine URL is stored.
     */
    override fun hasCommEngineUrl(): Boolean {
        return userPrefs != null && !TextUtils.isEmpty(userPrefs.getString("AcctInfoCommEngineUrl", null))
    }

    override fun setAccountCreatedDate(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("account_created_date", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * The app version and the registration id are written together. getGcmRegistrationId returns
     * the id only while the version passed in still matches.
     */
    override fun setGcmRegistrationId(regId: String?, gcmAppVersion: Int) {
        userPrefs.edit().putInt("GCM_APP_VERSION", gcmAppVersion).putString("MESSAGING_GCM_ID", regId).apply()
    }

    override fun setPhotoLastUpdated(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("photo_last_updated", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserLinkedNotebookMax(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_LINKED_NOTEBOOK_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Falls back to the email address when no display name is stored or it is empty.
     */
    override fun getDisplayName(): String? {
        val displayName: String? = userPrefs.getString("displayusername", null)
        return if (TextUtils.isEmpty(displayName)) this.getEmail() else displayName
    }

    override fun getAccountExpiredTime(): Long {
        return userPrefs.getLong("account_expired_time", -1L)
    }

    /**
     * Requires both the created flag and a recorded database path. Either one alone gives false.
     */
    override fun isDbCreated(): Boolean {
        return userPrefs.getBoolean("DB_CREATED", false) && this.getLastDbFilePath() != null
    }

    override fun setAuthFailureMsg(value: String?) {
        userPrefs.edit().putString("AUTH_FAILURE_MSG", value).apply()
    }

    override fun setGcmRegIdSentToServer(value: String?) {
        userPrefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", value).apply()
    }

    override fun setPhotoUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("photo_url", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserMailLimitDaily(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_MAIL_LIMIT_DAILY", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getLastEmailConfirm(): Long {
        return userPrefs.getLong("last_email_confirm", -1L)
    }

    override fun getUserPremiumStatus(): Int {
        return userPrefs.getInt("user_premium_status", 0)
    }

    override fun isDesktopUpsellCheckDone(): Boolean {
        return upsellPrefs2.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false)
    }

    override fun setAuthToken(value: String?) {
        this.setAuthToken(value, true)
    }

    /**
     * Stored as Base64 with flag 2. getGcmSharedSecret decodes with the same flag, so the two must
     * be changed together. Null removes the value.
     */
    override fun setGcmSharedSecret(value: ByteArray?) {
        userPrefs.edit().putString("GCM_SHARED_SECRET", if (value == null) null else Base64Codec.encodeToString(value, 2))
            .apply()
    }

    override fun setPreferencesUsn(value: Int) {
        userPrefsEditor.putInt("PREFERENCES_USN", value)
        userPrefsEditor.apply()
    }

    /**
     * A null phone or a phone without a number leaves the stored mobile unchanged.
     */
    override fun setBoundMobile(phone: UserPhone?) {
        if (phone != null && phone.getPhoneNumber() != null) {
            userPrefsEditor.putString("USER_BINDED_MOBILE", phone.getPhoneNumber())
            userPrefsEditor.apply()
        }
    }

    /**
     * A stored gateway wins. Otherwise it is derived from the service URL, and null is returned
     * when that URL matches neither known host.
     */
    override fun getEmailGateway(): String? {
        var value: String? = userPrefs.getString("BootstrapEmailGateway", null)
        if (value == null) {
            val serviceUrl: String? = this.getServiceUrl()
            if (serviceUrl != null) {
                // The staging host is checked first, and the main web host maps to its mobile
                // gateway host.
                if (serviceUrl.contains("stage.notes.example")) {
                    value = "stage.notes.example"
                } else if (serviceUrl.contains("www.notes.example")) {
                    value = "m.notes.example"
                }
            }
        }

        return value
    }

    override fun getPremiumStop(): Long {
        return userPrefs.getLong("premium_stop", -1L)
    }

    override fun isEmailVerified(): Boolean {
        return userPrefs.getBoolean("email_verified", false)
    }

    /**
     * Encodes the token, stores it and then updates push registration and cookies to match. Empty
     * or null tokens take the sign-out path.
     */
    override fun setAuthToken(authToken: String?, applyChanges: Boolean) {
        log.debug(
            StringBuilder("setAuthToken()::")
                .append(if (authToken != null) Integer.valueOf(authToken.length) else null).toString(), null
        )
        val username: String? = this.getUsername()
        // The old token is read before the new one is staged, so the comparison below sees the
        // previous value.
        val oldAuthToken: String? = this.getAuthToken()
        val base64encoded: String?
        val encrypted: ByteArray? = if (authToken != null) AppPreferences.xorEncrypt(authToken, username) else null
        // The token is passed through xorEncrypt keyed by the current username and then
        // Base64-encoded with flag 0. getAuthToken reverses this with the same username, so a
        // token written under one username is not readable under another.
        if (authToken != null && encrypted != null) {
            base64encoded = Base64Codec.encodeToString(encrypted, 0)
        } else {
            base64encoded = null
        }
        // A null encoded value is put as null, which removes the key under the SharedPreferences
        // contract.
        userPrefsEditor.putString("encrypted_authtoken", base64encoded)
        if (applyChanges) {
            userPrefsEditor.apply()
        }

        // Push handling is skipped for the China profile. Elsewhere, clearing the token or
        // changing it unregisters the account from messaging.
        if (!BootstrapManager.getInstance().isChinaProfile()) {
            if (TextUtils.isEmpty(authToken)) {
                EvernoteGCM.getInstance().unregisterGcm(this.getAccount())
            } else {
                // Setting the same token again leaves the messaging registration alone.
                if (!TextUtils.equals(oldAuthToken, authToken)) {
                    EvernoteGCM.getInstance().unregisterGcm(this.getAccount())
                }

                // Any non-empty token clears the stored auth failure message, even when it is
                // unchanged.
                this.setAuthFailureMsg(null)
            }
        }

        // Clearing the token also removes every cookie, tagging the call with this caller's name.
        if (TextUtils.isEmpty(authToken)) {
            AuthCookieHelper.removeAllCookies("AccountInfo/setAuthToken", false)
        }
    }

    override fun setGiftSubscriptionsEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapGiftSubscriptionsEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setPreferencesUsn(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("PREFERENCES_USN", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserNotebook(value: String?) {
        userPrefs.edit().putString("USER_NOTEBOOK", value).apply()
    }

    override fun isEverMindVipEnabled(): Boolean {
        return userPrefs.getBoolean("SP_KEY_EVER_MIND_VIP_ENABLE", false)
    }

    override fun getPremiumUpgradeMs(): Long {
        return userPrefs.getLong("PREMIUM_UPGRADE_MS", -1L)
    }

    override fun isBusinessIdFour(): Boolean {
        return this.isUserBusinessId(4)
    }

    override fun setAvailablePoints(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("available_points", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setGoogleDriveAccount(value: String?) {
        userPrefsEditor.putString("GoogleDriveAcct", value)
        userPrefsEditor.apply()
    }

    override fun setCommerceService(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("commerce_service", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserNotebookMax(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_NOTEBOOK_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun isEverTimeVipEnabled(): Boolean {
        return userPrefs.getBoolean("SP_KEY_EVER_TIME_VIP_ENABLE", false)
    }

    /**
     * Returns the stored set as a list. Its order is not defined because the set is a HashSet.
     * When nothing is stored, the default empty set gives an empty list.
     */
    override fun getPresentMembershipList(): List<String> {
        val membershipList: MutableSet<String>? =
            userPrefs.getStringSet("SP_KEY_PRESENT_MEMBERSHIP_LIST", HashSet<String>())
        return ArrayList<String>(membershipList)
    }

    /**
     * Example: created at 1,000,000 and logged in at 1,700,000 gives a difference of 700,000, so
     * the user counts as existing. With no creation date stored, created is -1, so almost any
     * login time counts.
     */
    override fun isExistingUser(): Boolean {
        val login: Long = this.getLoginDate()
        val created: Long = this.getAccountCreatedDate()
        log.debug(
            StringBuilder("isExistingUser(): login:").append(login).append(" created:").append(created)
                .toString(), null
        )
        // At least ten minutes between account creation and login
        return login - created >= 600000
    }

    override fun setProfileUpdateVersion(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("BootstrapProfileUpdateVersion", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setHasWorkChats(value: Boolean) {
        userPrefsEditor.putBoolean("has_work_chats", value)
        userPrefsEditor.apply()
    }

    override fun setAccountExpiredTime(value: Long) {
        userPrefsEditor.putLong("account_expired_time", value).apply()
    }

    override fun setOneClickPasswordNeeded(value: Boolean) {
        this.setOneClickPasswordNeeded(value, true)
    }

    /**
     * Returns null when the stored app version differs from the caller's, which tells the caller
     * to register again.
     */
    override fun getGcmRegistrationId(gcmAppVersion: Int): String? {
        return if (gcmAppVersion != userPrefs.getInt("GCM_APP_VERSION", 0)) {
            null
        } else userPrefs.getString("MESSAGING_GCM_ID", null)
    }

    /**
     * Resolved through getServiceLevelPref, so a missing or unknown stored value gives BASIC.
     */
    override fun getPreviousServiceLevel(): ServiceLevel {
        return this.getServiceLevelPref("previous_service_level")
    }

    override fun isMaintenanceTaskDone(task: AccountInfo2.MaintenanceTask): Boolean {
        return userPrefs.getBoolean(task.prefString, false)
    }

    override fun setProfileName(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapProfileName", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setHasWorkChats(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("has_work_chats", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserPremiumStatus(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("user_premium_status", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Only clearing has any effect, and only when a one-click URL is stored. Passing true does
     * nothing.
     */
    override fun setOneClickPasswordNeeded(value: Boolean, applyChanges: Boolean) {
        if (!value && this.getOneClickSetPasswordUrl() != null) {
            userPrefsEditor.remove("ONE_CLICK_SET_PASSWORD_URL")
            if (applyChanges) {
                userPrefsEditor.apply()
            }
        }
    }

    override fun getGcmRegIdSentToServer(): String? {
        return userPrefs.getString("GCM_REG_ID_SENT_TO_SERVER", null)
    }

    /**
     * Builds an ordered list of connection and feature entries for diagnostics. toString prints
     * this list.
     */
    override fun getAccountInfoPairs(): List<Pair<String, String?>> {
        val pairs: MutableList<Pair<String, String?>> = ArrayList()
        pairs.add(Pair.create("BootstrapProfileName", this.getProfileName()))
        pairs.add(
            Pair.create(
                "BootstrapProfileUpdateVersion",
                userPrefs.getInt("BootstrapProfileUpdateVersion", 0).toString()
            )
        )
        pairs.add(Pair.create("BootstrapServerUrl", this.getServerUrl()))
        pairs.add(
            Pair.create(
                "BootstrapServerPort",
                userPrefs.getInt("BootstrapServerPort", 0).toString()
            )
        )
        pairs.add(Pair.create("BootstrapServiceHost", this.getServiceHost()))
        pairs.add(Pair.create("BootstrapServiceUrl", this.getServiceUrl()))
        pairs.add(Pair.create("AcctInfoNoteStoreUrl", this.getNoteStoreUrl()))
        pairs.add(Pair.create("AcctInfoUserStoreUrl", this.getUserStoreUrl()))
        pairs.add(
            Pair.create(
                "AcctInfoUtilityApiUrl",
                userPrefs.getString("AcctInfoUtilityApiUrl", null)
            )
        )
        pairs.add(Pair.create("AcctInfoWebPrefixUrl", this.getWebPrefixUrl()))
        pairs.add(Pair.create("BootstrapSupportUrl", this.getSupportUrl()))
        pairs.add(Pair.create("BootstrapMarketingUrl", this.getMarketingUrl()))
        pairs.add(Pair.create("BootstrapEmailGateway", this.getEmailGateway()))
        pairs.add(
            Pair.create(
                "BootstrapFacebookEnabled",
                userPrefs.getBoolean("BootstrapFacebookEnabled", true).toString()
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapTwitterEnabled",
                userPrefs.getBoolean("BootstrapTwitterEnabled", true).toString()
            )
        )
        pairs.add(Pair.create("BootstrapNoteSharingEnabled", this.isNoteSharingEnabled().toString()))
        pairs.add(Pair.create("BootstrapNotebookSharingEnabled", this.isNotebookSharingEnabled().toString()))
        pairs.add(
            Pair.create(
                "BootstrapGiftSubscriptionsEnabled",
                userPrefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true).toString()
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapSponsoredAccountsEnabled",
                userPrefs.getBoolean("BootstrapSponsoredAccountsEnabled", true).toString()
            )
        )
        // Extra entries follow the fixed ones, and their order comes from HashMap iteration.
        for (key in extraAccountInfo.keys) {
            pairs.add(Pair.create(key, extraAccountInfo[key]))
        }

        return pairs
    }

    override fun isPremiumGroupMember(): Boolean {
        return userPrefs.getBoolean("premium_group_member", false)
    }

    override fun setServerUrl(url: String?, port: Int, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapServerUrl", url)
        userPrefsEditor.putInt("BootstrapServerPort", port)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * An empty or null name is ignored. The put is staged only and waits for a later apply on the
     * shared editor.
     */
    override fun setIncentiveName(incentive: String?) {
        if (!TextUtils.isEmpty(incentive)) {
            userPrefsEditor.putString("incentive_name", incentive)
        }
    }

    /**
     * Staged only, like setIncentiveName. An empty status leaves the stored one unchanged.
     */
    override fun setPremiumStatus(status: String?) {
        if (!TextUtils.isEmpty(status)) {
            userPrefsEditor.putString("premium_status", status)
        }
    }

    override fun setShortcutsLastLocalUpdatedTime(value: Long) {
        userPrefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", value)
        userPrefsEditor.apply()
    }

    override fun isReminderEmailDigests(): Boolean {
        return userPrefs.getBoolean("reminder_email_digests", false)
    }

    override fun getGcmSharedSecret(): ByteArray? {
        // A missing secret returns null before any decoding is attempted.
        val secret: String = userPrefs.getString("GCM_SHARED_SECRET", null) ?: return null
        val bytes: ByteArray = secret.toByteArray()
        return Base64Codec.decode(bytes, 0, bytes.size, 2)
    }

    override fun getQuickNoteButtonConfiguration(): List<String>? {
        val buttonPrefs: String? = userPrefs.getString("QUICK_NOTE_BUTTON_CONFIGURATION_V4", null)
        // Example: "a,b,c" gives [a, b, c]. The setter joins with commas, so button ids must not
        // contain commas.
        return if (TextUtils.isEmpty(buttonPrefs)) null else Arrays.asList(*Pattern.compile(",").split(buttonPrefs))
    }

    override fun isPremiumGroupOwner(): Boolean {
        return userPrefs.getBoolean("premium_group_owner", false)
    }

    override fun setBusinessSsoDone(ever: Boolean) {
        userPrefsEditor.putBoolean("BUSINESS_ENABLE_SSO_DONE", ever).apply()
    }

    /**
     * Staged on the shared editor without apply.
     */
    override fun setAutoIncentive(value: Boolean) {
        userPrefsEditor.putBoolean("is_autoincentive", value)
    }

    override fun setPremiumDates(start: Long, stop: Long) {
        this.setPremiumDates(start, stop, true)
    }

    override fun setShortcutsLastLocalUpdatedTime(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * The default of -1 and any timestamp of 0 both mean no local update is pending.
     */
    override fun hasShortcutsLocalUpdate(): Boolean {
        return this.getShortcutsLastLocalUpdatedTime() > 0L
    }

    override fun getGoogleDriveAccount(): String? {
        return userPrefs.getString("GoogleDriveAcct", null)
    }

    override fun getResourceSizeMax(): Long {
        return userPrefs.getLong("RESOURCE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun isExploreItemEnabled(): Boolean {
        return uiSettingsPrefs.getBoolean("HOME_ENABLE_EXPLORE_ITEM", true)
    }

    override fun setBusinessId(value: Int) {
        userPrefsEditor.putInt("BUSINESS_ID", value)
        userPrefsEditor.apply()
    }

    /**
     * Stores the flag and then sends a local broadcast, so in-app receivers learn that the SSO
     * state changed.
     */
    override fun setBusinessSsoNeeded(value: Boolean) {
        userPrefsEditor.putBoolean("BUSINESS_SSO_NEEDED", value).apply()
        val intent: Intent = Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED")
        log.debug("Send ACTION_SSO_STATE_UPDATED broadcast", null)
        // Needs the application context to be set, because of the non-null assertion.
        LocalBroadcastManager.getInstance(Evernote.getAppContext()!!).sendBroadcast(intent)
    }

    /**
     * -1 for start or stop leaves that date unchanged, so one date can be updated alone.
     */
    override fun setPremiumDates(start: Long, stop: Long, applyChanges: Boolean) {
        if (start != -1L) {
            userPrefsEditor.putLong("premium_start", start)
        }

        if (stop != -1L) {
            userPrefsEditor.putLong("premium_stop", stop)
        }

        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setPrivilege(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("privalege", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * The && binds first: a BUSINESS level grants access outright, and any other business account
     * also needs CAN_ACCESS_BUSINESS, which defaults to true.
     */
    override fun canAccessBusiness(): Boolean {
        return this.isServiceLevelBusiness() || this.isBusinessAccount() && userPrefs.getBoolean("CAN_ACCESS_BUSINESS", true)
    }

    override fun hasWorkChats(): Boolean {
        return userPrefs.getBoolean("has_work_chats", false)
    }

    override fun getServiceHost(): String? {
        return userPrefs.getString("BootstrapServiceHost", null)
    }

    override fun hasDisplayUsername(): Boolean {
        return userPrefs.getString("displayusername", null) != null
    }

    override fun setBusinessId(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("BUSINESS_ID", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setDbCreated(value: Boolean) {
        userPrefsEditor.putBoolean("DB_CREATED", value)
        userPrefsEditor.apply()
    }

    override fun setPremiumUpgradeMs(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("PREMIUM_UPGRADE_MS", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserStoreUrl(url: String?) {
        userPrefsEditor.putString("AcctInfoUserStoreUrl", url)
        userPrefsEditor.apply()
    }

    /**
     * China accounts may buy any tier that is on offer. Others may buy only the tier matching
     * their current level, premium or plus.
     */
    override fun canPurchaseUpgrade(): Boolean {
        return if (this.isChinaAccount()) {
            this.canPurchasePro() || this.canPurchasePremium() || this.canPurchasePlus()
        } else {
            this.isPremium() && this.canPurchasePremium() || this.isPlus() && this.canPurchasePlus()
        }
    }

    override fun getIncentiveName(): String? {
        return userPrefs.getString("incentive_name", "")
    }

    override fun getServiceLevel(): ServiceLevel {
        return this.getServiceLevelPref("SERVICE_LEVEL")
    }

    override fun isNoteSharingEnabled(): Boolean {
        return userPrefs.getBoolean("BootstrapNoteSharingEnabled", true)
    }

    override fun setBusinessName(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BUSINESS_NAME", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setDbCreated(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("DB_CREATED", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setPresentMembershipList(list: List<String>) {
        val set: MutableSet<String> = HashSet<String>(list)
        userPrefsEditor.putStringSet("SP_KEY_PRESENT_MEMBERSHIP_LIST", set).apply()
    }

    override fun setUserStoreUrl(url: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoUserStoreUrl", url)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun canPurchasePlus(): Boolean {
        return userPrefs.getBoolean("can_purchase_plus", false)
    }

    override fun isAutoIncentive(): Boolean {
        return userPrefs.getBoolean("is_autoincentive", false)
    }

    /**
     * Only BASIC, PLUS and PRO have their own checks. PREMIUM, BUSINESS and any other level fall
     * through to the last color.
     */
    override fun getServiceLevelColor(): Int {
        val sl: ServiceLevel = this.getServiceLevel()
        if (sl == ServiceLevel.BASIC) {
            return R.color.basic_tier_gray
        }
        if (sl == ServiceLevel.PLUS) {
            return R.color.plus_tier_blue
        }
        if (sl == ServiceLevel.PRO) {
            return R.color.premium_tier_green
        }
        return R.color.pro_tier_ship_gray
    }

    override fun isNotebookSharingEnabled(): Boolean {
        return userPrefs.getBoolean("BootstrapNotebookSharingEnabled", true)
    }

    override fun setBizNoteStoreUrl(value: String?) {
        userPrefsEditor.putString("BIZ_NOTE_STORE_URL", value)
        userPrefsEditor.apply()
    }

    override fun setGnomeActive(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("GNOME_ACTIVE", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * A null level stages nothing, but applyChanges still applies anything already pending on the
     * shared editor.
     */
    override fun setPreviousServiceLevel(level: ServiceLevel?, applyChanges: Boolean) {
        if (level != null) {
            userPrefsEditor.putInt("previous_service_level", level.value)
        }

        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setTimezone(value: String?) {
        userPrefsEditor.putString("timezone", value)
        userPrefsEditor.apply()
    }

    override fun canPurchasePremium(): Boolean {
        return userPrefs.getBoolean("can_purchase_premium", false)
    }

    override fun isCollectionVipEnabled(): Boolean {
        return userPrefs.getBoolean("SP_KEY_COLLECTION_VIP_ENABLE", false)
    }

    /**
     * Levels other than PRO, PREMIUM and PLUS, BUSINESS among them, map to "upgrade_basic".
     */
    override fun getUpgradeKey(): String {
        val sl: ServiceLevel = this.getServiceLevel()
        return when (sl) {
            ServiceLevel.PRO -> "upgrade_pro"
            ServiceLevel.PREMIUM -> "upgrade_premium"
            ServiceLevel.PLUS -> "upgrade_plus"
            else -> "upgrade_basic"
        }
    }

    override fun isUploadOver50(): Boolean {
        return userPrefs.getBoolean("upload_over_50", false)
    }

    override fun setLastUpdatedBusinessNotesTime(value: Long) {
        countsPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", value).apply()
    }

    override fun setGnomeWarmingPeriod(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("IS_GNOME_WARMING_PERIOD", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setTimezone(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("timezone", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun canPurchasePro(): Boolean {
        return userPrefs.getBoolean("can_purchase_pro", false)
    }

    override fun getLastAccountState(): Int {
        return userPrefs.getInt("last_account_state", 0)
    }

    override fun getServiceUrl(): String? {
        return userPrefs.getString("BootstrapServiceUrl", null)
    }

    override fun isUploadOver75(): Boolean {
        return userPrefs.getBoolean("upload_over_75", false)
    }

    /**
     * Staged only. The role reaches the file with the next apply on the shared editor.
     */
    override fun setBusinessRole(role: BusinessUserRole) {
        userPrefsEditor.putInt("BUSINESS_ROLE", role.getValue())
    }

    override fun setPremiumGroupMember(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_group_member", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * A non-empty list is stored comma-joined, for example [a, b] as "a,b". Null or empty removes
     * the key, so the getter returns null.
     */
    override fun setQuickNoteButtonConfiguration(btnList: List<String>?) {
        if (btnList != null && !btnList.isEmpty()) {
            val joined: String = TextUtils.join(",", btnList.toTypedArray())
            userPrefsEditor.putString("QUICK_NOTE_BUTTON_CONFIGURATION_V4", joined).apply()
        } else {
            userPrefsEditor.putString("QUICK_NOTE_BUTTON_CONFIGURATION_V4", null).apply()
        }
    }

    override fun setWebSocketUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoWebSocketUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun isDesktopUpsellCheckActive(): Boolean {
        return upsellPrefs2.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false)
    }

    override fun getLastDbFilePath(): String? {
        return userPrefs.getString("LAST_DB_FILEPATH", null)
    }

    override fun getSetupInProgressTime(): Long {
        return userPrefs.getLong("SETUP_IN_PROGRESS", 0L)
    }

    override fun isUploadOver95(): Boolean {
        return userPrefs.getBoolean("upload_over_95", false)
    }

    override fun setBizShardId(value: String?) {
        userPrefsEditor.putString("BIZ_SHARD_ID", value)
        userPrefsEditor.apply()
    }

    override fun setPremiumGroupOwner(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_group_owner", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setReferAFriendUpsellTimes(count: Int) {
        userPrefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", count).apply()
    }

    /**
     * Also clears the cached login info, so the next getLoginInfo call builds one with the new
     * name.
     */
    override fun setUsername(username: String?, applyChanges: Boolean) {
        cachedLoginInfo = null
        this.cachedUsername = username
        log.debug(
            StringBuilder("setUsername(): ").append(username).append(" / ").append(userId).toString(), null
        )
        userPrefsEditor.putString("username", username)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Synchronized with getLoginInfo and setUploadPercentage. Database failures are logged, and
     * cleanup continues to the provider and the listener removal.
     */
    @Synchronized
    override fun clean(context: Context) {
        log.debug("clean - mUserId = $userId", null)

        try {
            this.getAccount().clearDatabase()
        } catch (e: Throwable) {
            log.error("clean - failed to manually delete database", e)
        }

        // Runs even when clearing the database threw. After the unregister calls, changes to this
        // user's files no longer reach this object's listeners.
        this.getAccount().getNoteStoreProvider().clear()
        userPrefs.unregisterOnSharedPreferenceChangeListener(this)
        syncStatePrefs.unregisterOnSharedPreferenceChangeListener(this)
        upsellPrefs2.unregisterOnSharedPreferenceChangeListener(this)
        countsPrefs.unregisterOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun getLastPurchaseCompleted(): Long {
        return userPrefs.getLong("last_purchase_completed", 0L)
    }

    override fun getShardId(): String? {
        return userPrefs.getString("shardid", null)
    }

    override fun hasOneClickSetPasswordUrl(): Boolean {
        return userPrefs.contains("ONE_CLICK_SET_PASSWORD_URL")
    }

    override fun setBizUploadedSize(value: Long) {
        userPrefsEditor.putLong("BIZ_UPLOADED_SIZE", value)
        userPrefsEditor.apply()
    }

    override fun setSearchIndexed(value: Boolean) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", value).apply()
    }

    /**
     * Joins the names with commas and appends them to the stored list. Duplicates are not
     * filtered.
     */
    override fun addDismissedNotebookReminderDialogs(vararg items: String?) {
        val sb: StringBuilder = StringBuilder()
        for (i in items.indices) {
            if (i > 0) {
                sb.append(",")
            }

            // A null item is appended as the text "null", the way StringBuilder handles null.
            sb.append(items[i])
        }

        val result: String = sb.toString()
        // No names means an empty string, and then nothing is written. Example: stored "A" plus
        // items ("B", "C") gives "A,B,C".
        if (!TextUtils.isEmpty(result)) {
            val currentPrefValue: String? = upsellPrefs2.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
            val newValue: String? = if (!TextUtils.isEmpty(currentPrefValue)) {
                currentPrefValue + "," + result
            } else {
                result
            }

            upsellPrefs2.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", newValue).apply()
        }
    }

    override fun setLastUsnChange(value: Long) {
        userPrefs.edit().putLong("LAST_USN_CHANGE", value).apply()
    }

    /**
     * Clears the token through setAuthToken(""), which also drops cookies and the messaging
     * registration. Then the account is removed and reset in the account manager.
     */
    override fun clearAuthToken() {
        log.debug("clearAuthToken", null)
        this.setAuthToken("", true)
        AccountUtils.accountManager().removeAccount(this.getAccount())
        AccountUtils.accountManager().resetAccount(this.getAccount())
    }

    override fun getLastServerAccountInfoTimestamp(): Long {
        return userPrefs.getLong("Last_server_acc_info_timestamp", 0L)
    }

    override fun getSubscriptionExpirationDate(): Long {
        return userPrefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L)
    }

    @Deprecated("")
    override fun isNoteHistoryEnabled(): Boolean {
        return NativeHistoryHelper.isNotBasic(this.getAccount())
    }

    override fun setBusinessUserEmail(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BUSINESS_USER_EMAIL", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * The flag is kept only in memory. The listener call is made by hand because no preference
     * file changes.
     */
    override fun setSearchIndexingInProgress(value: Boolean) {
        this.searchIndexing = value
        // Listeners see the commonSyncPrefs file and this key, as if a real preference had
        // changed.
        this.onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS")
    }

    override fun setResourceSizeMax(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("RESOURCE_SIZE_MAX", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUtilityApiUrl(url: String?) {
        userPrefsEditor.putString("AcctInfoUtilityApiUrl", url)
        userPrefsEditor.apply()
    }

    override fun clearMaintenanceTask(task: AccountInfo2.MaintenanceTask) {
        userPrefs.edit().remove(task.prefString).apply()
    }

    override fun getLastUserObjectSyncTime(): Long {
        return userPrefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0L)
    }

    override fun getValidUntil(): Long {
        return userPrefs.getLong("VALID_UNTIL", Long.MAX_VALUE)
    }

    override fun isPremiumPaypalRecurring(): Boolean {
        return userPrefs.getBoolean("premium_paypal_recurring", false)
    }

    override fun setBizVaultUserId(value: Int) {
        userPrefsEditor.putInt("BIZ_VAULT_USER_ID", value)
        userPrefsEditor.apply()
    }

    override fun setShortcutsCollapsed(value: Boolean) {
        userPrefsEditor.putBoolean("IS_SHORTCUTS_COLLAPSED", value).apply()
    }

    /**
     * Clears the cached login info, because that value is built from the service host.
     */
    override fun setServiceHost(host: String?, applyChanges: Boolean) {
        cachedLoginInfo = null
        userPrefsEditor.putString("BootstrapServiceHost", host)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUtilityApiUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoUtilityApiUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun clearEncryptedPassword() {
        userPrefs.edit().remove("encrypted_password").apply()
    }

    override fun isNoteIoVipEnabled(): Boolean {
        return userPrefs.getBoolean("SP_KEY_NOTE_IO_VIP_ENABLE", false)
    }

    /**
     * Defaults to PURCHASE. A stored name that is not a SuperVipChannel constant makes valueOf
     * throw.
     */
    override fun getSuperVipChannel(): SuperVipChannel {
        return SuperVipChannel.valueOf(userPrefs.getString("super_vip_channel", SuperVipChannel.PURCHASE.name)!!)
    }

    /**
     * Requires the recurring flag, and the premium status must be neither CANCELLATION_PENDING nor
     * CANCELED.
     */
    override fun isPremiumRecurringActive(): Boolean {
        return this.isPremiumRecurring() && "CANCELLATION_PENDING" != userPrefs.getString(
            "premium_status",
            ""
        ) && "CANCELED" != userPrefs.getString("premium_status", "")
    }

    override fun setBizWebApiPrefix(value: String?) {
        userPrefsEditor.putString("BIZ_WEB_API_PREFIX", value)
        userPrefsEditor.apply()
    }

    override fun setPremiumRecurring(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_recurring", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setServiceLevel(level: ServiceLevel, applyChanges: Boolean) {
        userPrefsEditor.putInt("SERVICE_LEVEL", level.value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setWebPrefixUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoWebPrefixUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * After this reset, getPreferencesUsn returns -1 and hasShortcutsLocalUpdate returns false.
     */
    override fun resetUsnState() {
        userPrefsEditor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply()
    }

    @WorkerThread
    @Throws(Exception::class)
    override fun getCurrentStorageUsed(): Long {
        // Throws when called on the main thread, because the database query below blocks.
        DisplayUtils.assertNotMainThread()
        val lastUpdateCount: Int = userPrefs.getInt("LAST_SEEN_UPDATE_COUNT", -1)
        // Returns -1 unless the local USN has reached the last seen update count. A count of -1
        // means none has been recorded.
        if (lastUpdateCount != -1 && UsnStore.getUsn(this.getAccount()) >= lastUpdateCount) {
            // Sums the notebook sizes in the local database and returns the first row as a long,
            // or -1 when there is no row.
            val sum: Long = QueryResult.of(
                ProviderQueries.forTable("notebooks").columns("SUM(size)")
                    .query(this.getAccount().getDatabase().getWritableDatabase())
            )
                .first(Converter.LONG)
                .orElse(-1L) as Long
            // When the sum cannot be read, the storage value saved by sync is returned, which is
            // itself -1 if never saved.
            return if (sum == -1L) userPrefs.getLong("SyncState.currentStorageUsed", -1L) else sum
        }

        return -1L
    }

    override fun getSupportUrl(): String {
        return userPrefs.getString("BootstrapSupportUrl", "https://help.notes.example") as String
    }

    /**
     * True only when a non-empty support URL is stored. getSupportUrl would return its built-in
     * default otherwise.
     */
    override fun useCustomHelpUrl(): Boolean = !userPrefs.getString("BootstrapSupportUrl", null).isNullOrEmpty()

    /**
     * Exact match against each comma-separated name added by addDismissedNotebookReminderDialogs.
     * Null or an empty list gives false.
     */
    override fun isNotebookReminderDialogDismissed(smartNotebookName: String?): Boolean {
        val nbNamesStr: String? = upsellPrefs2.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
        if (!TextUtils.isEmpty(nbNamesStr)) {
            for (str in Pattern.compile(",").split(nbNamesStr)) {
                if (str == smartNotebookName) {
                    return true
                }
            }
        }

        return false
    }

    override fun setCtdidBound(value: Boolean) {
        userPrefsEditor.putBoolean("USER_BINDED_CTDID", value)
        userPrefsEditor.apply()
    }

    override fun setCollectionVipEnabled(ever: Boolean) {
        userPrefsEditor.putBoolean("SP_KEY_COLLECTION_VIP_ENABLE", ever).apply()
    }

    override fun setServiceUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapServiceUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Clears the cached login info together with the web UI URL.
     */
    override fun setWebUiUrl(value: String?, applyChanges: Boolean) {
        cachedLoginInfo = null
        userPrefsEditor.putString("BootstrapWebUiUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun isShortcutsViewed(): Boolean {
        return userPrefs.getBoolean("SHORTCUTS_VIEWED", false)
    }

    override fun getLocalDefaultBusinessNotebook(): String? {
        return userPrefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null)
    }

    /**
     * Builds the cached status from syncStatePrefs on first use. Later calls return the cache,
     * which setSyncStatus keeps current.
     */
    override fun getSyncStatus(): SyncStatus {
        if (cachedSyncStatus == null) {
            // The check is repeated inside the lock, so threads racing past the first check build
            // the status only once.
            synchronized(this) {
                if (cachedSyncStatus == null) {
                    cachedSyncStatus = SyncStatus(
                        this.getAccount(),
                        syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1),
                        syncStatePrefs.getInt("SYNC_STATUSE", 2),
                        syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0) == 1,
                        syncStatePrefs.getString("SYNC_STATUS_MSG", ""),
                        syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null)
                    )
                }
            }
        }

        // Never null here: either the cache was already set or the block above just filled it.
        return cachedSyncStatus!!
    }

    override fun isSearchIndexed(): Boolean {
        return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false)
    }

    override fun setCanAccessBusiness(value: Boolean) {
        userPrefsEditor.putBoolean("CAN_ACCESS_BUSINESS", value).apply()
    }

    override fun setLastAccountState(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("last_account_state", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * True stores the current time in ms as the start of setup. False removes the key, so
     * getSetupInProgressTime returns 0.
     */
    override fun setSetupInProgress(value: Boolean) {
        if (value) {
            userPrefs.edit().putLong("SETUP_IN_PROGRESS", Date().getTime()).apply()
        } else {
            userPrefs.edit().remove("SETUP_IN_PROGRESS").apply()
        }
    }

    override fun setWorkspaceDashboardUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("WORKSPACE_DASHBOARD_URL", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getAiLevel(): ServiceLevel {
        return this.getServiceLevelPref("member_ai_level")
    }

    override fun getLocalDefaultNotebook(): String? {
        return userPrefs.getString("local_default_notebook", null)
    }

    override fun getTaskLastSyncTime(): Long {
        return userPrefs.getLong("KEY_TASK_LAST_SYNC_TIME", 0L)
    }

    /**
     * Reflects only setSearchIndexingInProgress calls made on this instance.
     */
    override fun isSearchIndexingInProgress(): Boolean {
        return searchIndexing
    }

    override fun setCanPurchasePlus(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("can_purchase_plus", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setLastDbFilePath(value: String?) {
        this.setLastDbFilePath(value, true)
    }

    override fun setSetupResult(value: Boolean) {
        if (value) {
            userPrefs.edit().putBoolean("SETUP_RESULT", true).apply()
        } else {
            userPrefs.edit().remove("SETUP_RESULT").apply()
        }
    }

    override fun setZyNotebookGuid(value: String?) {
        userPrefsEditor.putString("ZY_NOTEBOOK_GUID", value)
        userPrefsEditor.apply()
    }

    /**
     * Called for every change in any of the six files, and manually by
     * setSearchIndexingInProgress. Each registered listener gets the same file and key.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSharedPreferenceChanged(sharedPreferences, key)
            }

            // The tracker is refreshed only when the note or notebook count changes.
            if ("NUMBER_OF_NOTES" == key || "NUMBER_OF_NOTEBOOKS" == key) {
                Tracker.refresh()
            }
        }
    }

    override fun getLoginDate(): Long {
        return userPrefs.getLong("loginDate", 0L)
    }

    override fun getUploadLimitEnd(): Long {
        return userPrefs.getLong("upload_limit_end", 0L)
    }

    /**
     * Checks presence only, so a stored BASIC level still counts.
     */
    override fun hasServiceLevel(): Boolean {
        return userPrefs.contains("SERVICE_LEVEL")
    }

    override fun setCanPurchasePremium(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("can_purchase_premium", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Logs a stack trace to the debug log and the crash log with the new path, then stages or
     * applies it on the shared editor.
     */
    override fun setLastDbFilePath(path: String?, applyChanges: Boolean) {
        log.debug(
            StringBuilder("setLastDBFilePath ").append(path).append(" ").append(CrashReporter.getStackTraceText(8))
                .toString(), null
        )
        // The crash log keeps a shorter trace than the debug log.
        CrashLog.log("setLastDBFilePath " + path + " " + CrashReporter.getStackTraceTextOptional(6, true))
        userPrefsEditor.putString("LAST_DB_FILEPATH", path)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setShardId(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("shardid", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setPremiumAmazonRecurring(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_amazon_recurring", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getAccountCreatedDate(): Long {
        return userPrefs.getLong("account_created_date", -1L)
    }

    /**
     * Synchronized, so two threads never build and store different instances. The cache is cleared
     * by setUsername, setServiceHost and setWebUiUrl.
     */
    @Synchronized
    override fun getLoginInfo(): LoginInfo? {
        // cachedLoginInfo is not declared in this class. It is reset here and in the three setters
        // named above.
        val cached: LoginInfo? = cachedLoginInfo
        if (cached != null) {
            return cached
        }
        return try {
            val serviceHost: String? = this.getServiceHost()
            val user: String? = this.getUsername()
            log.debug("LoginInfo create: user=$user servicehost=$serviceHost", null)
            // Built only from the username and service host. A failure is logged and null is
            // returned, and nothing is cached.
            val loginInfo = LoginInfo(false, user, null, serviceHost, null, null, null)
            cachedLoginInfo = loginInfo
            loginInfo
        } catch (e: Exception) {
            log.error("exception getLoginInfo:", e)
            null
        }
    }

    override fun getUploadLimit(): Long {
        return userPrefs.getLong("upload_limit", 0L)
    }

    override fun isSetupSucceeded(): Boolean {
        return userPrefs.getBoolean("SETUP_RESULT", false)
    }

    override fun setCanPurchasePro(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("can_purchase_pro", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Like setLastDbFilePath, but it commits at once. Under the Editor contract, commit also
     * writes every other edit still staged on the shared editor.
     */
    override fun setLastDbFilePathAndCommit(path: String?) {
        log.debug(
            StringBuilder("setLastDBFilePathAndCommit ").append(path).append(" ")
                .append(CrashReporter.getStackTraceText(8)).toString(), null
        )
        CrashLog.log("setLastDBFilePathAndCommit " + path + " " + CrashReporter.getStackTraceTextOptional(6, true))
        userPrefsEditor.putString("LAST_DB_FILEPATH", path)
        // commit is synchronous, unlike apply, so the path is written before this call returns.
        userPrefsEditor.commit()
    }

    override fun setShareLongImageClicked() {
        userPrefs.edit().putBoolean("SHARE_LONG_IMAGE_CLICKED", true).apply()
    }

    override fun setPremiumPaypalRecurring(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_paypal_recurring", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getAuthFailureMsg(): String? {
        return userPrefs.getString("AUTH_FAILURE_MSG", null)
    }

    /**
     * An empty stored URL also falls back to the default, so the result is never empty.
     */
    override fun getMarketingUrl(): String {
        val marketingUrl: String? = userPrefs.getString("BootstrapMarketingUrl", "https://notes.example")
        return if (!TextUtils.isEmpty(marketingUrl)) marketingUrl!! else "https://notes.example"
    }

    override fun getUploaded(): Long {
        return commonSyncPrefs.getLong("uploaded", 0L)
    }

    override fun isShareLongImageClicked(): Boolean {
        return userPrefs.getBoolean("SHARE_LONG_IMAGE_CLICKED", false)
    }

    override fun setDesktopUpsellCheckActive(value: Boolean) {
        upsellPrefs2.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", value).apply()
    }

    override fun setLastPurchaseCompleted(value: Long) {
        userPrefsEditor.putLong("last_purchase_completed", value)
        userPrefsEditor.apply()
    }

    override fun setShouldMigrateThumbnails(value: Boolean) {
        if (value) {
            userPrefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply()
        } else {
            userPrefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply()
        }
    }

    /**
     * Null is ignored. Removal holds the same lock as event delivery, and any exception is
     * swallowed.
     */
    override fun removePrefListener(listener: OnSharedPreferenceChangeListener?) {
        if (listener == null) {
            return
        }
        try {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reverses setAuthToken: Base64 decoding with flag 0, then xorEncrypt keyed by the current
     * username. Every step only logs lengths, never the token itself.
     */
    override fun getAuthToken(): String? {
        val username: String? = this.getUsername()
        val debugStr: StringBuilder = StringBuilder("getAuthToken()")
        var authTokenDecoded: String?
        try {
            // Any exception from reading or decoding gives null, unlike getPassword, which catches
            // only UnsupportedEncodingException.
            val authTokenEncoded: String? = userPrefs.getString("encrypted_authtoken", null)
            debugStr.append("::authToken:")
            debugStr.append(if (authTokenEncoded != null) Integer.valueOf(authTokenEncoded.length) else null)
            if (authTokenEncoded != null) {
                val bytes: ByteArray = authTokenEncoded.toByteArray()
                authTokenDecoded = String(Base64Codec.decode(bytes, 0, bytes.size, 0), Charsets.UTF_8)
            } else {
                authTokenDecoded = null
            }
        } catch (e: Exception) {
            log.error(StringBuilder("getAuthToken()::").append(e).toString(), e)
            authTokenDecoded = null
        }

        debugStr.append("::decodedAuthtoken:")
        debugStr.append(if (authTokenDecoded != null) Integer.valueOf(authTokenDecoded.length) else null)
        val decryptedAuthToken: String?
        if (authTokenDecoded != null) {
            // The same call that encoded the token is applied again to the decoded text.
            val decryptedAuthTokenBytes: ByteArray? = AppPreferences.xorEncrypt(authTokenDecoded, username)
            debugStr.append("::decryptedAuthToken:")
            debugStr.append(if (decryptedAuthTokenBytes != null) Integer.valueOf(decryptedAuthTokenBytes.size) else null)
            // An empty result is turned into null, so callers never get an empty token from this
            // path.
            if (decryptedAuthTokenBytes != null && decryptedAuthTokenBytes.size > 0) {
                decryptedAuthToken = String(decryptedAuthTokenBytes)
            } else {
                decryptedAuthToken = null
            }
        } else {
            decryptedAuthToken = null
        }

        // One debug line records the length at each stage, for example the encoded length, then
        // the decoded length, then the decrypted length.
        log.debug(debugStr.toString(), null)
        return decryptedAuthToken
    }

    override fun getMaterialSizeMax(): Long {
        return userPrefs.getLong("MATERIAL_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun getUserAdvertisedDeviceLimit(): Int {
        return userPrefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Int.MAX_VALUE)
    }

    override fun isShortcutsCollapsed(): Boolean {
        return userPrefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false)
    }

    override fun setCardscanUrl(url: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapCardscanUrl", url)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setLastPurchaseCompleted(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("last_purchase_completed", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setShowStudentCertify(value: Boolean) {
        userPrefs.edit().putBoolean("SP_KEY_SHOW_STUDENT_CERTIFY", value).apply()
    }

    override fun getAvailablePoints(): Int {
        return userPrefs.getInt("available_points", 0)
    }

    override fun getMessageStoreUrl(): String? {
        return userPrefs.getString("AcctInfoMessageStoreUrl", null)
    }

    override fun getEmail(): String? {
        return userPrefs.getString("email", null)
    }

    override fun isShowStudentCertify(): Boolean {
        return userPrefs.getBoolean("SP_KEY_SHOW_STUDENT_CERTIFY", false)
    }

    override fun setCollapsedStacks(value: String?) {
        uiSettingsPrefs.edit().putString("collapsed_stacks", value).apply()
    }

    override fun setLastSeenUpdateCount(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("LAST_SEEN_UPDATE_COUNT", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setSponsoredAccountsEnabled(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("BootstrapSponsoredAccountsEnabled", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * Prints every entry of getAccountInfoPairs on its own indented line as key=value, with null
     * values printed as "null".
     */
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        // Uses the platform line separator.
        val line: String? = System.getProperty("line.separator")
        sb.append("AccountInfo {")
        sb.append(line)
        for (pair in this.getAccountInfoPairs()) {
            sb.append("  ")
            sb.append(pair.first as String?)
            sb.append("=")
            sb.append(pair.second as String?)
            sb.append(line)
        }

        return sb.append("}").toString()
    }

    override fun getProfileUpdateVersion(): Int {
        return userPrefs.getInt("BootstrapProfileUpdateVersion", 0)
    }

    /**
     * Falls back to the email address when no display name is stored. getDisplayName makes the
     * same fallback when the stored name is empty.
     */
    override fun getUserDisplayName(): String? {
        return if (this.hasDisplayUsername()) this.getDisplayName() else this.getEmail()
    }

    override fun getEvernoteEmail(): String? {
        return userPrefs.getString("evernote_email", null)
    }

    override fun isSubscriptionCancellationPending(): Boolean {
        return userPrefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false)
    }

    override fun setCommEngineUrl(host: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("AcctInfoCommEngineUrl", host)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setLastServerAccountInfoTimestamp(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("Last_server_acc_info_timestamp", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setSubscriptionCancellationPending(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("SUBSCRIPTION_CANCELLATION_PENDING", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    /**
     * With no stored profile name, the China profile name is returned, which isChinaAccount treats
     * as a China account.
     */
    override fun getProfileName(): String? {
        return userPrefs.getString("BootstrapProfileName", "Evernote-China")
    }

    override fun getPremiumExpiration(): Long {
        return userPrefs.getLong("premium_expiration", 0L)
    }

    override fun setPremiumPending(value: Boolean, applyChanges: Boolean) {
        userPrefsEditor.putBoolean("premium_pending", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setUserDevicesUsed(value: Int, applyChanges: Boolean) {
        userPrefsEditor.putInt("USER_DEVICES_USED", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setLastUserObjectSyncTime(value: Long) {
        userPrefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", value).apply()
    }

    override fun setSubscriptionExpirationDate(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("SUBSCRIPTION_EXPIRATION_DATE", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getServerPort(): Int {
        return userPrefs.getInt("BootstrapServerPort", 0)
    }

    override fun getNextPaymentDueOfSuperVip(): Long {
        return userPrefs.getLong("next_payment_due_of_super_vip", 0L)
    }

    override fun getUserLinkedNotebookMax(): Int {
        return userPrefs.getInt("USER_LINKED_NOTEBOOK_MAX", Int.MAX_VALUE)
    }

    override fun isPremiumPending(): Boolean {
        return userPrefs.getBoolean("premium_pending", false)
    }

    override fun setCurrentSku(sku: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("current_sku", sku)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setLastUserRefreshTime(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("last_user_refresh_time", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun setValidUntil(value: Long, applyChanges: Boolean) {
        userPrefsEditor.putLong("VALID_UNTIL", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }

    override fun getServerUrl(): String? {
        return userPrefs.getString("BootstrapServerUrl", null)
    }

    /**
     * Steps one enum value up from the current level. The result is null when no level has that
     * value.
     */
    override fun getNextServiceLevel(): ServiceLevel? {
        val level: ServiceLevel? = ServiceLevel.findByValue(this.getServiceLevel().value + 1)
        // China accounts never step to BUSINESS: that step is replaced by PRO.
        return if (this.isChinaAccount() && level == ServiceLevel.BUSINESS) ServiceLevel.PRO else level
    }

    override fun getBoundMobile(): String? {
        return userPrefs.getString("USER_BINDED_MOBILE", null)
    }

    override fun isPremiumRecurring(): Boolean {
        return userPrefs.getBoolean("premium_recurring", false)
    }

    override fun setDefaultBusinessCardNotebook(value: String?) {
        userPrefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", value).apply()
    }

    override fun setNoteIoVipEnabled(ever: Boolean) {
        userPrefsEditor.putBoolean("SP_KEY_NOTE_IO_VIP_ENABLE", ever).apply()
    }

    override fun setSuperVip(ever: Boolean) {
        userPrefsEditor.putBoolean("is_super_vip", ever).apply()
    }

    override fun getBusinessId(): Int {
        return userPrefs.getInt("BUSINESS_ID", 0)
    }

    override fun getNoteSizeMax(): Long {
        return userPrefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE)
    }

    /**
     * Business-level accounts always get 1000, whatever is stored. Others get the stored value,
     * with 1000 as the default.
     */
    override fun getUserNoteResourceCountMax(): Int {
        return if (this.isServiceLevelBusiness()) 1000 else userPrefs.getInt(
            "USER_NOTE_RESOURCE_COUNT_MAX",
            1000
        )
    }

    override fun isSuperVip(): Boolean {
        return userPrefs.getBoolean("is_super_vip", false)
    }

    override fun setDefaultBusinessNotebook(value: String?) {
        userPrefs.edit().putString("DEFAULT_BUSINESS_NB", value).apply()
    }

    override fun setLocalDefaultBusinessNotebook(value: String?) {
        userPrefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", value).apply()
    }

    /**
     * A null channel is ignored, so this setter cannot clear the stored channel.
     */
    override fun setSuperVipChannel(channel: SuperVipChannel?) {
        if (channel == null) {
            return
        }
        userPrefsEditor.putString("super_vip_channel", channel.name).apply()
    }

    override fun getBusinessName(): String? {
        return userPrefs.getString("BUSINESS_NAME", null)
    }

    override fun getNoteStoreUrl(): String? {
        return userPrefs.getString("AcctInfoNoteStoreUrl", null)
    }

    override fun getUserNotebook(): String? {
        return userPrefs.getString("USER_NOTEBOOK", null)
    }

    override fun isTspSetupPending(): Boolean {
        return userPrefs.getBoolean("tsp_setup_pending", false)
    }

    /**
     * Always applies, unlike the two-argument form, which waits for applyChanges.
     */
    override fun setDefaultNotebook(value: String?) {
        userPrefsEditor.putString("default_notebook", value)
        userPrefsEditor.apply()
    }

    override fun setLocalDefaultNotebook(value: String?) {
        userPrefs.edit().putString("local_default_notebook", value).apply()
    }

    override fun setSupportUrl(value: String?, applyChanges: Boolean) {
        userPrefsEditor.putString("BootstrapSupportUrl", value)
        if (applyChanges) {
            userPrefsEditor.apply()
        }
    }
}
