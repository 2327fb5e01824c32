/*
 * Keeps the signed-in accounts in one keyed array and tracks which entry is active. A legacy
 * business user's second entry is stored under the negated user id. On construction it rebuilds
 * the array from a comma-separated id list in preferences or its backup copy, or else migrates a
 * single legacy account, and then picks the active entry. Adding and removing accounts keeps the
 * array, the id list and its backup, the intent helper's registry and the notification channels in
 * step, and clears a cached summary of account state. Active-account changes and per-account
 * updates are published through two relays.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.messaging.NotificationManager
import com.evernote.storage.StorageHelper2
import com.evernote.ui.helper.SyncStatus
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountArray
import com.evernote.util.AuthCookieHelper
import com.evernote.util.CollectionUtil
import com.evernote.util.CredentialStore
import com.evernote.util.FileUtils2
import com.evernote.util.AccountUtils as ServiceLocator
import com.obnevio.noteReview.vm.ReviewWidgetState
import com.obnevio.utils.WithoutAccountPrefs
import account.AccountNotifier
import app.account.AccountsHelper
import account.AccountExtras
import account.AccountManager2 as AccountIntentHelper
import com.evernote.client.AccountComponent as AccountResolution
import com.evernote.client.AccountInfo2 as AccountInfo
import app.component.ComponentResolver
import app.notification.ChannelSetup
import app.push.PushTagManager
import com.evernote.android.job.util.support.PersistableBundleCompat
import logging2.Logger2
import java.io.File
import java.util.ArrayList
import java.util.Collections

class AccountManager2(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val accountStorage: StorageHelper2,
    private val accountIntentHelper: AccountIntentHelper,
    private val accountLifecycle: ChannelSetup,
    private val userPaths: CredentialStore,
    private val accountAnalytics: AuthCookieHelper
) {

    /**
     * Maps a key to an account. Each account is stored under its positive user id, and addAccount
     * adds a second entry under the negated id for a legacy business user. Index order
     * (keyAt/valueAt) is what the iterators and every "first entry" choice use.
     */
    private val accounts = AccountArray<Account2>()

    /**
     * Publishes each real change of active account. It is serialized so accept may be called from
     * any thread. As a PublishRelay it replays nothing to late subscribers.
     */
    private val activeAccountRelay: com.jakewharton.rxrelay2.Relay<AppAccountChangedEvent> =
        com.jakewharton.rxrelay2.PublishRelay.create<AppAccountChangedEvent>().toSerialized()
    /**
     * Carries the accounts passed to notifyAccountChanged, exposed through
     * getAccountUpdatesObservable.
     */
    private val accountEventRelay: com.jakewharton.rxrelay2.Relay<Account2> =
        com.jakewharton.rxrelay2.PublishRelay.create<Account2>().toSerialized()

    /**
     * Built lazily by computeAccountState. updateNotificationState and reset set it back to null,
     * so it is rebuilt after every add or remove.
     */
    private var cachedState: AccountState? = null

    /**
     * Key of the active entry in accounts. 0 matches no stored key, because addAccount rejects ids
     * of 0 or below and their negations are below 0, so activeAccount is null while this is 0.
     */
    private var activeUserId = 0

    /**
     * Kotlin runs this block after the properties declared above it, which initAccounts needs
     * because it uses the array, both relays and activeUserId.
     */
    init {
        initAccounts()
    }

    /**
     * Loads the stored accounts, or migrates a legacy single account when no user id list exists.
     */
    private fun initAccounts() {
        // Ids are stored as text such as "12,34". An empty value sends loading to the backup pref
        // and then to legacy migration.
        var userIds = AppPrefs.userIdList.value
        LOG.debug("AccountManager()::userIds=" + userIds, null)

        if (TextUtils.isEmpty(userIds)) {
            // If the index is empty, try to load it from the backup pref
            userIds = WithoutAccountPrefs.getString(context, "PREF_USERID_LIST_BACKUP", "")
            LOG.debug("AccountManager()::userIds from BackUp =" + userIds, null)
        } else {
            // A non-empty list is copied to the backup on every start, so the backup can restore
            // it if the main pref later reads empty.
            saveUserIdBackup(userIds)
        }
        var account: Account2? = null
        if (TextUtils.isEmpty(userIds)) {
            // we might have an old account
            try {
                // Migration returns null unless the legacy prefs hold an id above 0 and a
                // username. addAndActivateAccount then writes the new id list and activates the
                // account, and the early return skips the system-account and notification steps
                // below.
                account = upgradeToAccountManager2()
                if (account != null) {
                    addAndActivateAccount(account, createAccountComponent(account))
                    return
                }
            } catch (e: Exception) {
                // A failed migration is only logged, and the manager continues with no accounts.
                LOG.error("AppAccountManager()::upgradeToAccountManager()::error=", e)
            }
        } else {
            // we created this account before
            val userIdStrings = userIds!!.split(",")
            // Splitting "12,,34," gives "12", "", "34" and "", and the empty pieces are skipped
            // below.
            if (userIdStrings.isNotEmpty()) {
                for (userIdString in userIdStrings) {
                    if (TextUtils.isEmpty(userIdString)) {
                        continue
                    }
                    // parseInt throws NumberFormatException for a piece that is not an integer,
                    // and nothing here catches it.
                    val userId = Integer.parseInt(userIdString)
                    val addAccount = createAccount(userId)
                    // Reloading uses addAccount rather than addAndActivateAccount, so the index is
                    // not rewritten and canAddAccount's limits are not applied.
                    addAccount(addAccount, createAccountComponent(addAccount))
                }
            }
        }

        LOG.debug("AccountManager()::count=" + accounts.size(), null)

        // set active account if we have one
        if (accounts.size() > 0) {
            // try to get the active user id and set it
            val activeId = AppPrefs.activeUserId.value
            // A stored value of 0 means no active user. An id that matches no entry also gives
            // null.
            account = if (activeId == 0) null else getAccountById(activeId)

            if (account == null) {
                // Falls back to the entry at index 0 in array order, which may be a negated-key
                // business entry. Both branches use the public overload, so the change event is
                // sent with its flag set to true.
                setActiveAccount(accounts.valueAt(0))
            } else {
                setActiveAccount(account)
            }
            // System accounts are registered only when none exist for the account type passed
            // here. Existing ones are left as they are, even if they differ from the loaded list.
            if (CollectionUtil.isArrayEmpty(
                    AccountsHelper.getInstance().getAccountNames("com.evernote")
                )
            ) {
                @Suppress("UNCHECKED_CAST")
                for (userInfo in AccountUtils.toUserInfoList(accounts) as ArrayList<AccountInfo>) {
                    // first non-empty name wins
                    var accountName = " "
                    // The name falls back to a single space when all four fields are empty.
                    if (!TextUtils.isEmpty(userInfo.displayName)) {
                        accountName = userInfo.displayName
                    } else if (!TextUtils.isEmpty(userInfo.email)) {
                        accountName = userInfo.email
                    } else if (!TextUtils.isEmpty(userInfo.username)) {
                        accountName = userInfo.username
                    } else if (!TextUtils.isEmpty(userInfo.fullName)) {
                        accountName = userInfo.fullName
                    }

                    AccountsHelper.getInstance().addAccount(userInfo.accountId, accountName)
                }
            }
            // Runs on each start that found accounts, after the active entry has been chosen.
            AccountNotifier.getInstance().updateNotifications(context, accounts)
        }
    }

    /**
     * A null account, or one whose info is null, counts as not business.
     */
    private fun isLegacyBusinessAccount(account: Account2?): Boolean {
        val userInfo = account?.getAccountInfo()
        return userInfo != null && userInfo.isBusinessUser
    }

    /**
     * Called after each add or remove. Dropping cachedState first makes getAccountList rebuild
     * from the current array. The notification is hidden only when the array is empty.
     */
    @Synchronized
    private fun updateNotificationState() {
        cachedState = null
        if (getAccountList(false).isEmpty()) {
            notificationManager.hide()
        } else {
            notificationManager.show()
        }
    }

    /**
     * Returns the account it was given, or the no-op account for null, whether or not anything
     * changed.
     */
    @Synchronized
    private fun setActiveAccount(account: Account2?, sendAccountChangedEvent: Boolean): Account2? {
        // A null account becomes AccountNoOp.INSTANCE, so passing null clears the active account.
        val newAccount = account ?: AccountNoOp.INSTANCE
        val newUserId = AccountUtils.getAccountSortKey(newAccount)
        val oldUserId = AccountUtils.getAccountSortKey(activeAccountOrDefault)

        // Compares sort keys, not object identity. Another object with the active account's sort
        // key changes nothing, persists nothing and sends no event.
        if (oldUserId != newUserId) {
            // activeAccount looks this value up as a key in accounts, so the active entry is found
            // only if its sort key equals the key it was stored under.
            activeUserId = newUserId
            if (newAccount === AccountNoOp.INSTANCE) {
                // The no-op account stores no id, and the widget state gets 0.
                AppPrefs.activeUserId.remove()
                ReviewWidgetState.setCurrentUserId(0)
            } else {
                AppPrefs.activeUserId.setValue(newUserId)
                ReviewWidgetState.setCurrentUserId(newUserId)
                accountStorage.saveActiveAccount(newAccount, accounts)
            }

            // The auth-cookie update is started and not awaited, because subscribe() is given no
            // callbacks.
            accountAnalytics.setAuthCookie("setActiveUser()", null, newAccount).subscribe()

            LOG.debug("setActiveUser() - oldUserId $oldUserId", null)

            // Emitted after prefs and storage are updated, so subscribers that read them see the
            // new account.
            activeAccountRelay.accept(AppAccountChangedEvent(newAccount, sendAccountChangedEvent))

            if (newAccount.getAccountInfo().isBusinessUser) {
                PushTagManager.updateBusinessTag(newAccount)
            }
            return newAccount
        }

        LOG.info("setActiveUser() - nothing has changed", null)
        return newAccount
    }

    @Synchronized
    private fun selectFallbackActiveAccount() {
        // Stays the no-op account when no other entry qualifies, for example when the only primary
        // entry is the previous active one.
        var newAccount: Account2? = AccountNoOp.INSTANCE

        val prevAccount = activeAccount
        // Takes the first entry from the filtered iterator whose userId differs from the previous
        // active account's. This is how removeAccount skips the account being removed while it is
        // still in the array.
        for (wantBusiness in getAccounts(true)) {
            if (prevAccount == null || prevAccount.userId() != wantBusiness.userId()) {
                newAccount = wantBusiness
                break
            }
        }
        setActiveAccount(newAccount)
    }

    @Synchronized
    private fun upgradeToAccountManager2(): Account2? {
        LOG.debug("upgradeToAccountManager()::start", null)

        var account: Account2? = null

        val prefs = AppPreferences.getAppPreferences(context)

        // Migration needs both an id above 0 and a non-empty username. Otherwise nothing is copied
        // and null is returned.
        val userId = prefs.getInt("userid", 0)
        val userName = prefs.getString("username", null)

        if (userId > 0 && !TextUtils.isEmpty(userName)) {
            LOG.debug("upgradeToAccountManager()::found=" + userId + "::username" + userName, null)
            val accountInfo = createAccount(userId).accountInfo
            // PIN_SECRET is seeded with the username only when it is absent, so an existing value
            // is kept.
            if (prefs.getString("PIN_SECRET", null) == null) {
                prefs.edit().putString("PIN_SECRET", prefs.getString("username", null)).apply()
            }

            accountInfo.setEncryptedPassword(prefs.getString("encrypted_password", null))
            // Each legacy key is copied into the new account info. Every setter that takes a
            // trailing flag gets false, and save() is called once after all of them.
            accountInfo.setBootstrapProfileUpdateVersion(prefs.getInt("BootstrapProfileUpdateVersion", 0), false)
            accountInfo.setBootstrapProfileName(prefs.getString("BootstrapProfileName", ""), false)
            accountInfo.setBootstrapServer(
                prefs.getString("BootstrapServerUrl", ""),
                prefs.getInt("BootstrapServerPort", 0),
                false
            )
            accountInfo.setDefaultNotebook(prefs.getString("default_notebook", ""), false)
            accountInfo.setDisplayUsername(prefs.getString("displayusername", ""), false)
            accountInfo.setEmailGateway(prefs.getString("BootstrapEmailGateway", ""), false)
            accountInfo.setCounts(
                prefs.getInt("NUMBER_OF_NOTES", 0),
                prefs.getInt("NUMBER_OF_BUSINESS_NOTES", 0),
                prefs.getInt("NUMBER_OF_PLACES", 0),
                prefs.getInt("NUMBER_OF_TAGS", 0),
                prefs.getInt("NUMBER_OF_LINKED_TAGS", 0),
                prefs.getInt("NUMBER_OF_NOTEBOOKS", 0),
                prefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", 0),
                prefs.getInt("NUMBER_OF_SKITCHES", 0),
                prefs.getInt("NUMBER_OF_SNOTES", 0),
                prefs.getInt("NUMBER_OF_SHORTCUTS", 0),
                prefs.getInt("NUMBER_OF_QMEMO_NOTES", 0)
            )
            accountInfo.setFacebookEnabled(prefs.getBoolean("BootstrapFacebookEnabled", false), false)
            accountInfo.setGiftSubscriptionsEnabled(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", false), false)
            accountInfo.setPremiumAmazonRecurring(prefs.getBoolean("premium_amazon_recurring", false), false)
            accountInfo.setDbCreated(prefs.getBoolean("DB_CREATED", false), false)
            accountInfo.setPremiumGroupMember(prefs.getBoolean("premium_group_member", false), false)
            accountInfo.setPremiumGroupOwner(prefs.getBoolean("premium_group_owner", false), false)
            accountInfo.setPremiumPaypalRecurring(prefs.getBoolean("premium_paypal_recurring", false), false)
            accountInfo.setPremiumRecurring(prefs.getBoolean("premium_recurring", false), false)
            accountInfo.setPremiumStatus(prefs.getString("premium_status", null))
            accountInfo.setLastAccountState(prefs.getInt("last_account_state", 0), false)
            accountInfo.setLastDbFilePath(prefs.getString("LAST_DB_FILEPATH", null), false)
            accountInfo.setLastPurchaseCompleted(prefs.getLong("last_purchase_completed", 0), false)
            accountInfo.setLastServerAccountInfoTimestamp(prefs.getLong("Last_server_acc_info_timestamp", 0), false)
            accountInfo.setLastUserRefreshTime(prefs.getLong("last_user_refresh_time", 0), false)
            accountInfo.setMarketingUrl(prefs.getString("BootstrapMarketingUrl", null), false)
            accountInfo.setPremiumExpiration(prefs.getLong("premium_expiration", 0), false)
            accountInfo.setNotebookSharingEnabled(prefs.getBoolean("BootstrapNotebookSharingEnabled", false), false)
            accountInfo.setNoteSharingEnabled(prefs.getBoolean("BootstrapNoteSharingEnabled", false), false)
            accountInfo.setNoteStoreUrl(prefs.getString("AcctInfoNoteStoreUrl", null))
            accountInfo.setUserStoreUrl(prefs.getString("AcctInfoUserStoreUrl", null))
            accountInfo.setUtilityApiUrl(prefs.getString("AcctInfoUtilityApiUrl", null))
            // Missing premium start, stop and upgrade times default to -1, while the other numeric
            // keys default to 0.
            accountInfo.setPremiumPeriod(prefs.getLong("premium_start", -1), prefs.getLong("premium_stop", -1), false)
            accountInfo.setPremiumUpgradeTime(prefs.getLong("PREMIUM_UPGRADE_MS", -1), false)
            accountInfo.setServiceHost(prefs.getString("BootstrapServiceHost", null), false)
            accountInfo.setWebUiUrl(prefs.getString("BootstrapWebUiUrl", null), false)
            accountInfo.setServiceUrl(prefs.getString("BootstrapServiceUrl", null), false)
            accountInfo.setShardId(prefs.getString("shardid", ""), false)
            accountInfo.setSponsoredAccountsEnabled(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", false), false)
            accountInfo.setSupportUrl(prefs.getString("BootstrapSupportUrl", null), false)

            val ssAccount = accountInfo.getAccount()
            // Only bit 0 of SYNC_STATUS_FLAGS is used. A stored 5 (binary 101) gives true, and 4
            // gives false.
            val showExtraInfo = SyncStatus(
                ssAccount,
                prefs.getInt("SYNC_STATUS_PROGRESS", 0),
                prefs.getInt("SYNC_STATUSE", 0),
                (prefs.getInt("SYNC_STATUS_FLAGS", 0) and 0x1) == 1,
                prefs.getString("SYNC_STATUS_MSG", null)
            )
            accountInfo.setListViewState(showExtraInfo)
            accountInfo.setTwitterEnabled(prefs.getBoolean("BootstrapTwitterEnabled", false), false)
            accountInfo.setUploadLimitEnd(prefs.getLong("upload_limit_end", 0), false)
            accountInfo.setUploadLimit(prefs.getLong("upload_limit", 0), false)
            accountInfo.setEmail(prefs.getString("email", null), false)
            accountInfo.setEvernoteEmail(prefs.getString("evernote_email", null), false)
            accountInfo.setUserId(accountInfo.accountId, false)
            accountInfo.setUsername(prefs.getString("username", null), false)
            accountInfo.setPrivilege(prefs.getInt("privalege", 0), false)
            accountInfo.setWebPrefixUrl(prefs.getString("AcctInfoWebPrefixUrl", null), false)
            accountInfo.setSearchIndexed(prefs.getBoolean("SEARCH_INDEXED", false))
            accountInfo.setUploaded(prefs.getLong("uploaded", 0L))
            accountInfo.setCollapsedStacks(prefs.getString("collapsed_stacks", ""))

            // Saved before the files are moved, so the copied info persists even if a move below
            // fails.
            accountInfo.save()

            // Any failure in this block is logged and skipped. The userid pref is then left in
            // place, but the account is still returned.
            try {
                // move the legacy user files into the per-user directory
                val userFilesRoot = userPaths.uploadToken
                val userFilesDir = userPaths.getSecondaryToken(userId, false)
                val userFilesDirFile = File(userFilesDir)
                if (!userFilesDirFile.exists() && !userFilesDirFile.mkdirs()) {
                    LOG.error("Couldn't create user data dir", null)
                }
                val oldDbPath = prefs.getString("LAST_DB_FILEPATH", null)
                // Keeps the part of the old path after the root and its separator. With root /r
                // and old path /r/db/a.db, indexOf gives 0, plus length 2 plus 1 gives 3, leaving
                // db/a.db under the per-user directory. A missing LAST_DB_FILEPATH makes !! throw
                // into the catch below.
                val newDbPath = userFilesDir + "/" + oldDbPath!!.substring(oldDbPath.indexOf(userFilesRoot) + userFilesRoot!!.length + 1)
                LOG.debug("upgradeToAccountManager()::dbFilePath=$oldDbPath::newDbPath=$newDbPath", null)

                // move db file
                FileUtils2.moveFileCreatingParentDirs(File(prefs.getString("LAST_DB_FILEPATH", null)!!), File(newDbPath))
                // The info is pointed at the moved database file.
                accountInfo.setDbFilePath(newDbPath)

                // move notes db file, if needed
                val notesPathOld = userFilesRoot + "/notes"
                // Each of the four legacy files is moved only if it exists at the root, and it
                // keeps its name under the per-user directory. Removing the userid pref comes
                // last, so it happens only when every step succeeded.
                val notesFileOld = File(notesPathOld)
                if (notesFileOld.exists()) {
                    FileUtils2.moveFileCreatingParentDirs(notesFileOld, File("$userFilesDir/notes"))
                }

                // move linked db file, if needed
                val linkedPathOld = userFilesRoot + "/linked"
                val linkedFileOld = File(linkedPathOld)
                if (linkedFileOld.exists()) {
                    FileUtils2.moveFileCreatingParentDirs(linkedFileOld, File("$userFilesDir/linked"))
                }

                // move unsaved notes db file, if needed
                val unsavedNotesPathOld = userFilesRoot + "/unsaved_notes"
                val unsavedNotesFileOld = File(unsavedNotesPathOld)
                if (unsavedNotesFileOld.exists()) {
                    FileUtils2.moveFileCreatingParentDirs(unsavedNotesFileOld, File("$userFilesDir/unsaved_notes"))
                }

                // move map thumb db file, if needed
                val mapthumbdbFileOldPath = userFilesRoot + "/mapthumbdb"
                val mapthumbdbOldFile = File(mapthumbdbFileOldPath)
                if (mapthumbdbOldFile.exists()) {
                    FileUtils2.moveFileCreatingParentDirs(mapthumbdbOldFile, File("$userFilesDir/mapthumbdb"))
                }

                // clear the legacy user id
                prefs.edit().remove("userid").apply()
            } catch (e: Exception) {
                LOG.error("upgradeToAccountManager()::error=", e)
            }

            // Returns the account linked to the migrated info.
            account = accountInfo.account
        }
        return account
    }

    /**
     * Every account is stored under its positive user id. An id of 0 or below throws
     * IllegalArgumentException before anything changes.
     */
    @Synchronized
    private fun addAccount(account: Account2, accountComponent: AccountResolution) {
        val userId = account.userId()
        LOG.debug("addAccount():mUserId=$userId", null)

        if (userId <= 0) {
            throw IllegalArgumentException()
        }

        // A duplicate id is only logged, and put then replaces the stored account.
        if (accounts.indexOfKey(userId) >= 0) {
            LOG.error("addAccount()::user id already present -- shouldn't happen??", null)
        }

        accounts.put(userId, account)

        // The account is registered with the intent helper and gets its notification channels
        // before updateNotificationState runs.
        accountIntentHelper.addAccount(account, accountComponent)
        accountLifecycle.createAccountChannels(context, account)

        if (isLegacyBusinessAccount(account)) {
            // Create fake BusinessAccount
            val fakeBusinessAccount = PremiumPurchaseClickListener(account, false)
            accounts.put(-userId, fakeBusinessAccount)
            accountIntentHelper.addAccount(fakeBusinessAccount, accountComponent)
            accountLifecycle.createAccountChannels(context, fakeBusinessAccount)
            LOG.debug("addAccount(): added legacy business account=" + -userId, null)
        }

        // Also clears cachedState, so the account lists include the new entries.
        updateNotificationState()
    }

    /**
     * Written with WithoutAccountPrefs, where initAccounts reads it back when AppPrefs.userIdList
     * is empty.
     */
    private fun saveUserIdBackup(userIdsString: String?) {
        WithoutAccountPrefs.putString(context, "PREF_USERID_LIST_BACKUP", userIdsString)
    }

    @Synchronized
    private fun computeAccountState(): AccountState {
        // Built once per cache lifetime. The flags come from every entry, negated keys included.
        // Both lists are copied at build time, so later array changes stay unseen until
        // cachedState is cleared.
        if (cachedState == null) {

            val uncachedState = AccountState()
            for (account in getAccounts(false)) {
                if (account.isExpired) {
                    uncachedState.hasExpired = true
                } else {
                    uncachedState.hasNonExpired = true
                }
            }

            cachedState = uncachedState
            cachedState!!.fullList = Collections.unmodifiableList(getAccounts(false).toList())
            cachedState!!.primaryList = Collections.unmodifiableList(getAccounts(true).toList())
        }

        return cachedState!!
    }

    /**
     * A summary of the array at one moment. hasExpired and hasNonExpired can both be true.
     */
    private class AccountState {
        var hasNonExpired: Boolean = false
        var hasExpired: Boolean = false
        var fullList: List<Account2>? = null
        var primaryList: List<Account2>? = null
    }

    /**
     * JvmName keeps this private getter from clashing on the JVM with the public
     * getActiveAccount() below. It returns null when activeUserId matches no key, including 0.
     */
    @get:Synchronized
    @get:JvmName("activeAccountOrNull")
    private val activeAccount: Account2?
        get() = accounts.get(activeUserId)

    /**
     * Neither synchronized nor cached. It counts usable entries over the whole array, negated keys
     * included. None gives true, two or more give false, and exactly one gives true unless that
     * one is a legacy business account.
     */
    val isAccountSwitchingDisabled: Boolean
        get() {
            if (AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.value) {
                return true // Testing.
            }

            val nonExpiredAccounts = ArrayList<Account2>()
            for (account in accounts) {
                if (account.isUsable) {
                    nonExpiredAccounts.add(account)
                }
            }

            val nonExpiredAccountCount = nonExpiredAccounts.size
            return if (nonExpiredAccountCount == 0) {
                true
            } else if (nonExpiredAccountCount > 1) {
                false
            } else {
                val onlyAccount = nonExpiredAccounts[0]
                !isLegacyBusinessAccount(onlyAccount)
            }
        }

    @Synchronized
    fun hasActiveAccount(): Boolean {
        return activeAccount != null
    }

    fun getAccountCount(): Int {
        return accounts.size()
    }

    /**
     * Events are delivered on the Android main thread. hide() keeps callers from casting back to
     * the relay and pushing events.
     */
    fun getActiveAccountObservable(): io.reactivex.Observable<AppAccountChangedEvent> {
        return activeAccountRelay.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).hide()
    }

    fun getAccountUpdatesObservable(): io.reactivex.Observable<Account2> {
        return accountEventRelay.hide()
    }

    // Intent helpers
    fun putAccountExtra(intent: Intent?, account: Account2?): Intent? {
        if (intent == null) return null

        if (account != null) {
            // The intent carries the signed sort key, while PersistableBundleCompat extras below use
            // getAccountSortKey. A null account removes any stale id.
            intent.putExtra("EXTRA_ACCOUNT_ID", NativeHistoryHelper.signedSortKey(account))
        } else {
            intent.removeExtra("EXTRA_ACCOUNT_ID")
        }

        return intent
    }

    fun putAccountExtra(bundle: Bundle?, account: Account2?): Bundle? {
        if (bundle == null) return null

        // The Bundle overload leaves the encoding to AccountExtras, and a null bundle returns
        // null.
        AccountExtras.putAccount(bundle, account)

        return bundle
    }

    /**
     * Stores the sort key as an int, which getAccountFromExtras reads back through getAccountById.
     * A null account removes the key.
     */
    fun putAccountExtra(bundle: PersistableBundleCompat, account: Account2?): PersistableBundleCompat {
        if (account != null) {
            bundle.putInt("EXTRA_ACCOUNT_ID", AccountUtils.getAccountSortKey(account))
        } else {
            bundle.remove("EXTRA_ACCOUNT_ID")
        }

        return bundle
    }

    /**
     * Clears the array, the active id and the cache, then reloads from preferences as construction
     * does. Nothing stored is deleted, and zeroing activeUserId directly sends no event.
     */
    @Synchronized
    fun reset() {
        activeUserId = 0
        accounts.clear()
        cachedState = null
        initAccounts()
    }

    @Synchronized
    fun removeAccount(id: Int, shouldCleanupUserData: Boolean) {
        LOG.debug("removeAccount()::userId=$id, wipeData = $shouldCleanupUserData", null)
        // A negated business key maps to the positive id, so both of a user's entries go: -12 and
        // 12 each remove keys 12 and -12.
        val userId = if (id < 0) Math.abs(id) else id
        val defaultContextAccount = accounts.get(userId)

        // An id with no positive-key entry returns without any change.
        if (defaultContextAccount == null) {
            LOG.debug("removeAccount():: Account doesn't exist.", null)
            return
        }

        // The fallback is chosen while the entry is still in the array.
        // selectFallbackActiveAccount skips that entry by userId.
        val active = activeAccount
        if (active != null && active.userId() == defaultContextAccount.userId()) {
            selectFallbackActiveAccount()
        }
        defaultContextAccount.invalidate()

        // If the account is business account it has business context account.
        val businessContextAccount = accounts.get(-userId)
        // Only a legacy business user has the negated-key entry. It is invalidated and
        // unregistered before the main entry.
        if (businessContextAccount != null) {
            businessContextAccount.invalidate()
            accountLifecycle.deleteAccountChannels(context, businessContextAccount)
            accountIntentHelper.removeAccount(businessContextAccount)
        }

        accountLifecycle.deleteAccountChannels(context, defaultContextAccount)

        // Stored data is cleared only when asked, through the account info's initialize, before
        // the account is unregistered.
        if (shouldCleanupUserData) {
            LOG.debug("removeAccount():: !!!! cleaning userId=$userId !!!! ", null)
            // initialize is the same call clearInvalidAccountState uses to clear an account's
            // persisted data.
            defaultContextAccount.getAccountInfo().initialize(context)
        }

        accountIntentHelper.removeAccount(defaultContextAccount)

        // remove from list
        accounts.remove(userId)
        // Both keys are removed whether or not the business entry existed.
        accounts.remove(-userId)

        updateNotificationState()

        // Update index
        val userIds = StringBuilder("")
        for (updatedAccount in getAccounts(true)) {
            userIds.append(updatedAccount.userId()).append(",")
        }
        AppPrefs.userIdList.setValue(userIds.toString())
        saveUserIdBackup(userIds.toString())

        LOG.debug("removeAccount()::new active account=$activeAccount", null)
    }

    /**
     * Only publishes the account to subscribers of getAccountUpdatesObservable, and changes no
     * state.
     */
    @Synchronized
    internal fun notifyAccountChanged(account: Account2) {
        accountEventRelay.accept(account)
    }

    @Synchronized
    fun setActiveAccount(newAccount: Account2?): Account2? {
        return setActiveAccount(newAccount, true)
    }

    @Synchronized
    internal fun clearActiveIfMatches(account: Account2) {
        val currentActiveAccount = activeAccount
        // Moves the active account away only when hasMultipleNonBusinessAccounts is true. With a
        // single account, or just one user's two entries, the given account stays active.
        if (currentActiveAccount != null && currentActiveAccount.userId() == account.userId() && hasMultipleNonBusinessAccounts()) {
            selectFallbackActiveAccount()
        }
    }

    /**
     * Switches between entries by their isExpired value: it looks for another entry whose
     * isExpired differs from the active one's.
     */
    @Deprecated("")
    fun switchUserContext() {
        val account = activeAccount
        if (account == null) {
            LOG.error("switchUserContext - no active account", null)
            return
        }

        val userId = AccountUtils.getAccountSortKey(account)
        val firstIndex = accounts.indexOfKey(userId)

        if (firstIndex < 0) {
            LOG.error("switchUserContext - userId $userId not found", null)
            return
        }

        val isBusiness = account.isExpired
        var otherUserAccount: Account2? = null

        // walk the other entries once, starting after the active one
        for (i in 1..accounts.size()) {
            // Visits each other index once, going round in a circle. With 3 entries and the active
            // at index 1, it visits 2, then 0, then stops on reaching 1.
            val ni = (i + firstIndex) % accounts.size()
            if (ni == firstIndex) {
                break // no luck
            }

            val otherAccount = accounts.valueAt(ni)
            if (otherAccount != null && otherAccount.isExpired != isBusiness) {
                otherUserAccount = otherAccount
                break
            }
        }
        if (otherUserAccount == null) {
            LOG.error("switchUserContext - account with different context not found", null)
            return
        }

        setActiveAccount(otherUserAccount)
    }

    @Synchronized
    fun addAndActivateAccount(account: Account2, component: AccountResolution) {
        // Throws IllegalArgumentException, with the count and flags in the message, before
        // anything is stored.
        if (!canAddAccount(account)) {
            throw IllegalArgumentException(
                "Accounts = " + accounts.size()
                        + ", legacy business account = " + isLegacyBusinessAccount(account)
                        + ", business context = " + account.isExpired
            )
        }

        // addAccount can also throw, for a user id of 0 or below.
        addAccount(account, component)
        // Update index
        val accountIndex = AppPrefs.userIdList
        var index = accountIndex.value
        // A comma is added only to a non-empty index. "" becomes "12" and "12" becomes "12,34". A
        // trailing comma left by removeAccount gives "12,,34", which loading tolerates.
        index = if (TextUtils.isEmpty(index)) index else index + ","
        index += account.userId().toString()

        accountIndex.setValue(index)
        saveUserIdBackup(index)
        var newAccount: Account2? = account
        // For a legacy business user the negated-key entry becomes active instead of the personal
        // one. getAccountById returns null only if that entry is missing.
        if (isLegacyBusinessAccount(account)) {
            // switch to the business context account
            newAccount = getAccountById(-account.userId())
        }
        if (newAccount != null) {
            setActiveAccount(newAccount)
        } else {
            LOG.error("Account shouldn't be null at this stage", null)
        }
    }

    /**
     * @return true if the account may be added next to the accounts already signed in
     */
    fun canAddAccount(newAccount: Account2): Boolean {
        if (AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.value) {
            return true
        }

        // Counts array entries, so a legacy business user already counts as 2 and blocks any
        // further account.
        val currentAccountCount = accounts.size()

        when (currentAccountCount) {
            0 -> // allow first account any type
                return true
            // A second account is allowed only if it is not a legacy business account and its
            // isExpired differs from the first entry's.
            1 ->
                // For 2nd accounts the type should not match first

                return (currentAccountCount <= 1
                        && !isLegacyBusinessAccount(newAccount)) && newAccount.isExpired != accounts.valueAt(
                    0
                ).isExpired

            else ->
                // reject all other cases
                return false
        }
    }

    @Synchronized
    fun clearInvalidAccountState(userId: Int) {
        // Returns without change for an id the manager still holds, so the stored data of a loaded
        // account is not wiped here.
        if (accounts.get(userId) != null) {
            LOG.debug("clearInvalidAccountState():: Account exists in manager, meaning it's persisted data is valid. Not clearing.", null)
            return
        }

        // A fresh account object is built only to reach its info's initialize. It is never added
        // to the array.
        val deletedAccount = createAccount(userId)

        deletedAccount.getAccountInfo().initialize(context)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun createAccount(userId: Int): Account2 {
        // Links the two ways: the account is built around the info, and setAccount stores the
        // account back in the info.
        val userInfo = AccountInfo3(context, userId)
        val account = CardStack(userInfo)
        userInfo.setAccount(account)
        return account
    }

    fun createAccountComponent(account: Account2): AccountResolution {
        // Looks up AccountHolder from the context and builds a new component on each call, bound
        // to the given account.
        val holder = ComponentResolver
            .getFromContext(context, AccountHolder::class.java)

        val builder = holder.getAccountComponentBuilder()
        builder.setAccount(account)
        return builder.build()
    }

    @get:Synchronized
    val activeAccountOrDefault: Account2
        get() {
            // Falls back to AccountNoOp.INSTANCE, so callers get an account object even when none
            // is active.
            var account = activeAccount
            if (account == null) {
                account = AccountNoOp.INSTANCE
            }
            return account!!
        }

    @Synchronized
    fun getAccountById(userId: Int): Account2? {
        // An empty array always gives null.
        if (accounts.size() > 0) {
            return accounts.get(userId)
        }
        return null
    }

    fun getAccountFromIntent(intent: Intent?): Account2? {
        // A null intent gives null. Otherwise AccountExtras decodes the account with the intent
        // helper.
        return if (intent == null) {
            null
        } else AccountExtras.getAccountFromIntent(intent, accountIntentHelper) as Account2?
    }

    fun getAccountFromBundle(bundle: Bundle?): Account2? {
        // Lookup order: EXTRA_ACCOUNT_ID through AccountExtras comes first, then USER_ID with an
        // optional BUSINESS_CONTEXT. WIDGET_USER_ID with an optional WIDGET_USER_CONTEXT is tried
        // only if those steps found no account.
        if (bundle != null && bundle.containsKey("EXTRA_ACCOUNT_ID")) {
            return AccountExtras.getAccountFromBundle(bundle, accountIntentHelper) as Account2?
        }

        var account: Account2? = null
        if (bundle != null) {
            if (bundle.containsKey("USER_ID")) {
                val userId = bundle.getInt("USER_ID", 0)
                // Looked up through ServiceLocator.accountManager() rather than on this instance
                // directly. A missing id gives null, which passes on to the widget keys.
                account = ServiceLocator.accountManager().getAccountById(userId)
                if (account != null && account.accountInfo.isBusinessUser && bundle.containsKey(
                        "BUSINESS_CONTEXT"
                    )
                ) {

                    // Applied only for business users and only when the key is present. true maps
                    // through findEquivalentAccount, and false through
                    // findEquivalentAccountOfOtherKind.
                    val inBusinessContext = bundle.getBoolean("BUSINESS_CONTEXT", false)

                    account = if (inBusinessContext) {
                        AccountUtils.findEquivalentAccount(account)
                    } else {
                        AccountUtils.findEquivalentAccountOfOtherKind(account)
                    }
                }
            }

            if (account == null) {
                if (bundle.containsKey("WIDGET_USER_ID")) {
                    val userId = bundle.getInt("WIDGET_USER_ID", 0)
                    account = ServiceLocator.accountManager().getAccountById(userId)
                    // An unknown widget user id returns null at once.
                    if (account == null) {
                        return null
                    }
                    if (account.accountInfo.isBusinessUser && bundle.containsKey("WIDGET_USER_CONTEXT")) {

                        // 1 maps through findEquivalentAccountOfOtherKind and 2 through
                        // findEquivalentAccount. Any other value keeps the account that was looked
                        // up.
                        val userContext = bundle.getInt("WIDGET_USER_CONTEXT", 0)
                        if (userContext == 1) {
                            account = AccountUtils.findEquivalentAccountOfOtherKind(account)
                        } else if (userContext == 2) {
                            account = AccountUtils.findEquivalentAccount(account)
                        }
                    }
                }
            }
        }
        return account
    }

    fun getAccountFromExtras(extras: PersistableBundleCompat?): Account2? {
        // Reads back the sort key written by the PersistableBundleCompat overload of
        // putAccountExtra. Missing extras or a missing key gives null.
        return if (extras != null && extras.containsKey("EXTRA_ACCOUNT_ID")) {
            getAccountById(extras.getInt("EXTRA_ACCOUNT_ID", 0))
        } else null
    }

    /**
     * An intent without a resolvable account falls back to the active account, or to the no-op
     * account.
     */
    fun getAccountFromIntentOrActive(intent: Intent?): Account2 {
        var account = getAccountFromIntent(intent)
        if (account == null) {
            account = activeAccountOrDefault
        }
        return account
    }

    /**
     * Without an argument, returns the filtered view.
     */
    @Synchronized
    fun getAccounts(): Iterable<Account2> {
        return getAccounts(true)
    }

    /**
     * Get iterator over accounts
     *
     * @param filter     Filter business accounts to get primary account
     * @return Iterable to get accounts
     */
    @Synchronized
    fun getAccounts(filter: Boolean): Iterable<Account2> {
        // The filtered iterable makes a new AccountIterator over the live array on each iteration,
        // so it sees changes made after it was returned. The unfiltered result is the array
        // itself. The lock covers only creating the iterable, not iterating over it.
        if (filter) {
            return object : Iterable<Account2> {
                override fun iterator(): Iterator<Account2> {
                    return AccountIterator()
                }
            }
        } else {
            return accounts
        }
    }

    /**
     * Get list of accounts
     *
     * @param filter     Filter business accounts to get primary account
     * @return List of accounts
     */
    @Synchronized
    fun getAccountList(filter: Boolean): List<Account2> {
        // Returns lists copied when the cache was built. A true filter picks the list made with
        // the filtered iterator.
        val state = computeAccountState()
        return if (filter) state.primaryList!! else state.fullList!!
    }

    @get:Synchronized
    val activeAccountFromState: Account2
        get() {
            // Prefers the intent helper's primary account, cast to Account2, and uses the active
            // account only when that is null.
            val activeAccount = accountIntentHelper.getPrimary()
            return if (activeAccount != null) activeAccount as Account2 else activeAccountOrDefault
        }

    fun getNextAccount(account: Account2): Account2 {

        // Sorts a copy of the cached full list, so negated-key entries take part too.
        val sortedList = ArrayList<Account2>(getAccountList(false))
        Collections.sort<Account2>(sortedList, AccountUtils.ACCOUNT_ORDER)

        // binarySearch needs a list sorted by the same comparator, which is why the sort comes
        // first.
        var currentIndex = Collections.binarySearch<Account2>(sortedList, account, AccountUtils.ACCOUNT_ORDER)
        if (currentIndex < 0) {
            LOG.debug("getNextAccount(): inputIndex=" + currentIndex, null)
            // An account that is not found becomes -1, so the next account is the first one in
            // sorted order.
            currentIndex = -1
        }

        // If the account list gets empty, current index will be negative, resulting in an exception
        val nextAccount: Account2
        nextAccount = if (sortedList.isEmpty()) {
            AccountNoOp.INSTANCE
        } else {
            // If current index is the last position, the result should be 0, else currentIndex+1
            val modResult = (currentIndex + 1) % sortedList.size
            // Example: with 3 accounts and the input at index 2, (2+1)%3 = 0 gives the first
            // account.
            sortedList[modResult]
        }

        return nextAccount
    }

    @Synchronized
    fun hasAccounts(): Boolean {
        return accounts.size() > 0
    }

    fun isAccountChanged(intent: Intent?, account: Account2?): Boolean {
        return if (intent != null && account != null) {
            // 0 stands for no id, so an intent without the extra never counts as changed. With 34
            // in the intent and a sort key of 12 the result is true, and with 12 it is false.
            val user2Id = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
            (user2Id != 0 && AccountUtils.getAccountSortKey(account) != user2Id)
        } else false
    }

    @Synchronized
    fun hasMultipleAccounts(): Boolean {
        // Counts entries, so one legacy business user's two entries already give true.
        return accounts.size() > 1
    }

    /**
     * @return true if there will be two or more accounts after discounting any legacy business account
     */
    fun hasMultipleNonBusinessAccounts(): Boolean {
        // Keys 12 and -12 belong to one user, and keyAt(0) equals -keyAt(1) in either order, so
        // two such keys give false. Keys 12 and 34 give true, and three or more entries always
        // give true.
        val accountSize = accounts.size()
        return accountSize > 2 ||
                // Doesn't make sense to have 2 accounts of same kind except for hidden legacy business account
                accountSize == 2 && accounts.keyAt(0) != -accounts.keyAt(1)
    }

    /**
     * @return true if signed in to accounts of both kinds
     */
    @get:Synchronized
    val isBusinessOnlyState: Boolean
        get() {
            // Reads the cached flags, so the result reflects the array as of the last add, remove
            // or reset.
            val state = computeAccountState()
            return state.hasNonExpired && state.hasExpired
        }

    companion object {

        protected val LOG = Logger2.forClass(AccountManager2::class.java)
    }

    // Skips the legacy business entries stored under negative keys
    private inner class AccountIterator : Iterator<Account2> {
        /**
         * Only the leading run of negated keys in index order is skipped. Every entry after the
         * first non-negative key is returned, whatever its key.
         */
        private var index = 0

        init {
            while (index < accounts.size() && accounts.keyAt(index) < 0) {
                index++
            }
        }

        override fun hasNext(): Boolean {
            return index < accounts.size()
        }

        override fun next(): Account2 {
            val account = accounts.valueAt(index)
            index++
            return account
        }
    }

    // The same members under the names the rest of the program calls them by.

    val account: Account2
        /**
         * JvmName gives this getter a JVM name other than getAccount, which the function below
         * already uses.
         */
        @JvmName("accountValue") get() = activeAccountOrDefault

    /**
     * Each of these returns activeAccountOrDefault, so none of them returns null.
     */
    fun getAccount(): Account2 = activeAccountOrDefault

    fun currentAccount(): Account2 = activeAccountOrDefault

    fun getCurrentAccount(): Account2 = activeAccountOrDefault

    fun getActiveAccount(): Account2 = activeAccountOrDefault

    fun getDefaultAccount(): Account2 = activeAccountOrDefault

    fun session(): Account2 = activeAccountOrDefault

    /** The active user's personal account, also when the business context is active. */
    @Synchronized
    fun getPersonalAccount(): Account2 {
        // Example: an active sort key of -12 looks up key 12 and returns the personal entry. If
        // there is no entry at the absolute value, the active account itself is returned.
        val active = activeAccountOrDefault
        return accounts.get(Math.abs(AccountUtils.getAccountSortKey(active))) ?: active
    }

    /**
     * These three names delegate to hasActiveAccount, which is true only when activeUserId matches
     * a stored key.
     */
    fun isLoggedIn(): Boolean = hasActiveAccount()

    fun hasAccount(): Boolean = hasActiveAccount()

    fun hasLoggedInUser(): Boolean = hasActiveAccount()

    /**
     * Each of these intent and bundle names delegates to the matching putAccountExtra overload.
     */
    fun putAccountInIntent(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun addAccountToIntent(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun putAccountInfo(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun addAccountExtras(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun putAccountExtras(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun setAccountInIntent(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun withAccount(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun attachAccount(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun attachAccount(bundle: Bundle?, account: Account2?): Bundle? = putAccountExtra(bundle, account)

    fun putAccount(intent: Intent?, account: Account2?): Intent? = putAccountExtra(intent, account)

    fun putAccount(bundle: Bundle?, account: Account2?): Bundle? = putAccountExtra(bundle, account)

    /**
     * As with getAccounts(), the argument-free form returns the filtered view.
     */
    fun getAllAccounts(): Iterable<Account2> = getAccounts()

    fun getAllAccounts(filter: Boolean): Iterable<Account2> = getAccounts(filter)

    /**
     * Returns the cached filtered list, not a live view.
     */
    fun accountList(): List<Account2> = getAccountList(true)

    /** Takes the account out of the manager, keeping its stored data. */
    fun removeAccount(account: Account2) = removeAccount(account.getUserId(), false)

    /** Clears the stored data of an account that the manager no longer holds. */
    fun resetAccount(account: Account2) = clearInvalidAccountState(account.getUserId())
}
