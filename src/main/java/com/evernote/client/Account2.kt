/*
 * Base class for one user's account, fixed by a user id and by whether it is the legacy business
 * twin, plus an active flag. Almost every per-account helper is built lazily on first use, mostly
 * through an overridable create method, and many getters and properties return the same instance
 * under several names. The two database helpers are opened on demand under a shared lock and
 * refused once invalidate() clears the active flag, while closeDatabase and clearDatabase drop the
 * primary one. Equality and hashing use only the user id and the twin flag.
 */
package com.evernote.client

import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import account.AccountType
import account.UserAccount
import account.Account2 as AccountEntry
import android.database.sqlite.SQLiteDatabase
import java.io.File
import app.download.DownloadManager
import app.provider.ContentResolverWrapper
import app.provider.ShareUtil
import app.provider.SyncStatus
import app.sync.NoteLockManager
import com.evernote.billing.BillingUtil
import com.evernote.database.dao.DatabaseDao
import com.evernote.database.dao.UsnStateDao
import com.evernote.database.dao.UsnStateStore
import com.evernote.database.dao.WorkspaceDao
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.MessagingHelper
import com.evernote.messaging.MessagingManager
import com.evernote.provider.FileHelper
import com.evernote.provider.NoteQueryHelper
import com.evernote.provider.NotebookUtil
import com.evernote.provider.SearchHelper
import com.evernote.provider.TagUtil
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.NoteHelper
import com.evernote.util.AccountUtils
import com.evernote.util.AsyncExecutor
import com.evernote.util.ExecutorHelper
import com.evernote.util.ShortcutUtil
import com.evernote.util.FeatureGate as FeatureProvider
import app.image.ServiceLevel
import payment.PaymentInfoCache
import java.io.IOException

/**
 * Subclasses supply the account info, preferences and both database helpers. mActive is volatile
 * because isActive and isUsable read it without taking the lock.
 */
abstract class Account2 internal constructor(
    private val mUserId: Int,
    private val mLegacyBusinessContext: Boolean,
    @Volatile private var mActive: Boolean
    ) : UserAccount, AccountEntry {

    /**
     * Primary helper: null until getDatabase opens it, and null again after closeDatabase or
     * clearDatabase. It is volatile so the unlocked first check in getDatabase sees another
     * thread's write.
     */
    @Volatile private var mDbHelper: SQLiteOpenHelper? = null

    /**
     * Secondary helper, opened by getSecondaryDatabase; no method in this class sets it back to
     * null.
     */
    @Volatile private var mSecondaryDbHelper: SQLiteOpenHelper? = null

    /**
     * Guards opening, dropping and deleting the database helpers and writing the active flag;
     * getLock hands the same object to callers.
     */
    private val mLock = Any()

    /**
     * Each lazy here uses Kotlin's default synchronized mode, so its initializer runs at most once
     * per account even under concurrent first access. If the initializer throws, nothing is cached
     * and the next access tries again.
     */
    private val mAccountInfo = lazy<AccountInfo2> { createAccountInfo() }

    private val mStatsTracker = lazy<AccountSettings> { createStatsTracker() }

    private val mSyncStatus = lazy<SyncStatus> { createSyncStatus() }

    private val mNotesProvider = lazy<NoteQueryHelper> { createNotesProvider() }

    private val mResourceProvider = lazy<SearchHelper> { createResourceProvider() }

    private val mCacheManager = lazy<NoteLockManager> { createCacheManager() }

    private val mLinkedNotebookProvider = lazy<FileHelper> { createLinkedNotebookProvider() }

    /**
     * Built through a static forAccount rather than an overridable create method, so subclasses
     * cannot replace it; the same holds for the data and message helpers.
     */
    private val mDescendantNotebookProvider = lazy<NotebookUtil> { NotebookUtil.forAccount(this) }

    private val mDataProvider = lazy<TagUtil> { TagUtil.forAccount(this) }

    private val mFeatureProvider = lazy<FeatureProvider> { createFeatureProvider() }

    private val mTimeProvider = lazy<ContentResolverWrapper> { createTimeProvider() }

    private val mUiHelper = lazy<NoteHelper> { createUiHelper() }

    private val mMessageHelper = lazy<MessageUtil> { MessageUtil.forAccount(this) }

    private val mSyncManager = lazy<ShareUtil> { createSyncManager() }

    private val mSettingsProvider = lazy<ShortcutUtil> { createSettingsProvider() }

    private val mSessionHelper = lazy<SingleNoteShareClient> { createSessionHelper() }

    private val mMessagingManager = lazy<MessagingManager> { createMessagingManager() }

    private val mBillingUtil = lazy<BillingUtil> { createBillingUtil() }

    private val mAsyncExecutor = lazy<AsyncExecutor> { createAsyncExecutor() }

    private val mKeyStore = lazy<DownloadManager> { createKeyStore() }

    private val mAvatarFetcher = lazy<AvatarImageFetcher> { createAvatarFetcher() }

    private val mDatabaseDao = lazy<DatabaseDao> { createDatabaseDao() }

    private val mLegacyDao = lazy<UsnStateStore> { createLegacyDao() }

    /**
     * Built from the info's payment key and value at first use; later changes to those values do
     * not rebuild it.
     */
    private val mPaymentInfoHelper = lazy<PaymentInfoCache> {
        EditorIntentFactory(getAccountInfo().getPaymentInfoKey(), getAccountInfo().getPaymentInfoValue())
    }

    val messageHelper: MessageUtil
        get() = this.mMessageHelper.value

    val descendantNotebookProvider: NotebookUtil
        get() = this.mDescendantNotebookProvider.value

    val uiHelper: NoteHelper
        /**
         * The JvmName keeps this getter apart from the explicit getUiHelper() function, whose JVM
         * signature it would otherwise share; the other renamed getters below do the same.
         */
        @JvmName("uiHelperValue") get() = this.mUiHelper.value

    /**
     * Open so a subclass can return other info; every info alias in this class, along with expiry,
     * type and username, reads through this method.
     */
    open fun getAccountInfo(): AccountInfo2 {
        return this.mAccountInfo.value
    }

    val statsTracker: AccountSettings
        @JvmName("statsTrackerValue") get() = this.mStatsTracker.value

    /**
     * Run by the lazy at most once, on the first call to the default getAccountInfo.
     */
    protected abstract fun createAccountInfo(): AccountInfo2

    protected open fun createAvatarFetcher(): AvatarImageFetcher {
        return AvatarImageFetcher.forAccount(this)
    }

    protected open fun createBillingUtil(): BillingUtil {
        return BillingUtil.create(this)
    }

    protected open fun createCacheManager(): NoteLockManager {
        return NoteLockManager.forAccount(this)
    }

    /**
     * Called by getDatabase under the lock, and only while the account is active. An IOException
     * here leaves the field null, so the next call tries again.
     */
    @Throws(IOException::class)
    protected abstract fun createDatabaseHelper(): SQLiteOpenHelper

    /**
     * Called once, when getPreferences first wraps its result in AccountPreferences.
     */
    protected abstract fun createPreferences(): SharedPreferences

    protected open fun createFeatureProvider(): FeatureProvider {
        return AccountUtils.features()
    }

    protected open fun createKeyStore(): DownloadManager {
        return DownloadManager.forAccount(this)
    }

    protected open fun createLinkedNotebookProvider(): FileHelper {
        return FileHelper.getFileHelper(this)
    }

    protected open fun createMessagingManager(): MessagingManager {
        return MessagingManager.forAccount(this)
    }

    protected open fun createNotesProvider(): NoteQueryHelper {
        return NoteQueryHelper.forAccount(this)
    }

    protected open fun createUiHelper(): NoteHelper {
        return NoteHelper.NoteHelperFactory.create(this)
    }

    protected open fun createResourceProvider(): SearchHelper {
        return SearchHelper.forAccount(this)
    }

    protected open fun createSessionHelper(): SingleNoteShareClient {
        return SingleNoteShareClient.create(this)
    }

    /**
     * Called by getSecondaryDatabase under the lock, only while active; a throw leaves the field
     * null for a later retry.
     */
    @Throws(IOException::class)
    protected abstract fun createSecondaryDatabaseHelper(): SQLiteOpenHelper

    protected open fun createSettingsProvider(): ShortcutUtil {
        return ShortcutUtil.forAccount(this)
    }

    protected open fun createStatsTracker(): AccountSettings {
        return AccountSettings(this)
    }

    protected open fun createSyncManager(): ShareUtil {
        return ShareUtil.forAccount(this)
    }

    protected open fun createSyncStatus(): SyncStatus {
        return SyncStatus.forAccount(this)
    }

    protected open fun createAsyncExecutor(): AsyncExecutor {
        return AsyncExecutor(ExecutorHelper(this))
    }

    protected open fun createLegacyDao(): UsnStateStore {
        return UsnStateDao(this)
    }

    protected open fun createDatabaseDao(): DatabaseDao {
        return WorkspaceDao(this)
    }

    protected open fun createTimeProvider(): ContentResolverWrapper {
        return ContentResolverWrapper.forAccount(this, AccountUtils.clock())
    }

    /**
     * Reports the info's business expiry for either context, unlike isExpired, which counts it
     * only for the legacy business twin.
     */
    override fun isBusinessExpired(): Boolean {
        return getAccountInfo().isBusinessExpired()
    }

    /**
     * Only forgets the primary helper without calling close on it; the next getDatabase creates a
     * new helper if the account is still active. The secondary helper is untouched.
     */
    @Synchronized
    fun closeDatabase() {
        synchronized(this.mLock) {
            this.mDbHelper = null
        }
    }

    override fun isNotExpired(): Boolean {
        return !isExpired()
    }

    fun getAsyncExecutor(): AsyncExecutor {
        return this.mAsyncExecutor.value
    }

    override fun getUserId(): Int {
        return this.mUserId
    }

    fun getSyncManager(): ShareUtil {
        return this.mSyncManager.value
    }

    override fun getPaymentInfoCache(): PaymentInfoCache {
        return this.mPaymentInfoHelper.value
    }

    fun getAvatarFetcher(): AvatarImageFetcher {
        return this.mAvatarFetcher.value
    }

    fun getSettingsProvider(): ShortcutUtil {
        return this.mSettingsProvider.value
    }

    /**
     * Equal only to an object of exactly the same runtime class with the same user id and twin
     * flag. Info, active state and helpers are ignored, so two objects for one entry compare
     * equal, and an account never equals its twin.
     */
    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        `object`?.let {
            if (javaClass == it.javaClass) {
                val account = `object` as Account2
                if (this.mLegacyBusinessContext != account.mLegacyBusinessContext) {
                    return false
                }
                return if (this.mUserId != account.mUserId) false else true
            }
        }
        return false
    }

    fun getBillingUtil(): BillingUtil {
        return this.mBillingUtil.value
    }

    fun getSessionHelper(): SingleNoteShareClient {
        return this.mSessionHelper.value
    }

    fun getKeyStore(): DownloadManager {
        return this.mKeyStore.value
    }

    fun getLegacyDao(): UsnStateStore {
        return this.mLegacyDao.value
    }

    /**
     * BASIC and PLUS_MINUS both map to BASIC, and the other listed levels map one to one. Any
     * level not listed throws NoWhenBranchMatchedException, and so do every alias built on this
     * method.
     */
    open fun getAccountType(): AccountType {
        return when (getAccountInfo().getServiceLevel()) {
            ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> AccountType.BASIC
            ServiceLevel.PLUS -> AccountType.PLUS
            ServiceLevel.PREMIUM -> AccountType.PREMIUM
            ServiceLevel.BUSINESS -> AccountType.BUSINESS
            ServiceLevel.PRO -> AccountType.PRO
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun getDataProvider(): TagUtil {
        return this.mDataProvider.value
    }

    /**
     * Consistent with equals: for user id 5, the personal entry hashes to 5*31+0 = 155 and the
     * twin to 156.
     */
    override fun hashCode(): Int {
        return ((this.mUserId * 31) + (if (this.mLegacyBusinessContext) 1 else 0))
    }

    /**
     * Throws IllegalStateException when the info has no token; an empty string passes through
     * unchanged.
     */
    val authToken: String?
        @JvmName("authTokenValue")
        @Throws(IllegalStateException::class)
        get() {
            if (getAccountInfo().getAuthToken() != null) {
                return getAccountInfo().getAuthToken()
            }
            throw IllegalStateException("Authentication token is not available")
        }

    fun getDatabaseDao(): DatabaseDao {
        return this.mDatabaseDao.value
    }

    fun getSyncStatus(): SyncStatus {
        return this.mSyncStatus.value
    }

    fun getLinkedNotebookProvider(): FileHelper {
        return this.mLinkedNotebookProvider.value
    }

    fun getCacheManager(): NoteLockManager {
        return this.mCacheManager.value
    }

    /**
     * Double-checked opening. The unlocked read skips the lock once a helper exists, and the
     * second read inside the lock keeps two racing callers from creating two helpers. After
     * invalidate() a new helper is refused with IOException, but one opened earlier is still
     * returned.
     */
    @Throws(IOException::class)
    fun getDatabase(): SQLiteOpenHelper {
        var helper: SQLiteOpenHelper? = this.mDbHelper
        if (helper == null) {
            synchronized(this.mLock) {
                helper = this.mDbHelper
                if (helper == null) {
                    if (!this.mActive) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }
                    helper = createDatabaseHelper()
                    this.mDbHelper = helper
                }
            }
        }
        return helper!!
    }

    /**
     * Same double-checked scheme as getDatabase for the secondary helper, with the same refusal
     * after invalidate().
     */
    @Throws(IOException::class)
    fun getSecondaryDatabase(): SQLiteOpenHelper {
        if (this.mSecondaryDbHelper == null) {
            synchronized(this.mLock) {
                if (this.mSecondaryDbHelper == null) {
                    if (!this.mActive) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }
                    this.mSecondaryDbHelper = createSecondaryDatabaseHelper()
                }
            }
        }
        return this.mSecondaryDbHelper!!
    }

    fun getNotesProvider(): NoteQueryHelper {
        return this.mNotesProvider.value
    }

    fun getFeatureProvider(): FeatureProvider {
        return this.mFeatureProvider.value
    }

    fun getResourceProvider(): SearchHelper {
        return this.mResourceProvider.value
    }

    open fun getUsername(): String {
        return getAccountInfo().getUsername()
    }

    /**
     * Exposes the internal lock, so callers can serialize their work with opening, dropping and
     * deleting the helpers.
     */
    fun getLock(): Any {
        return this.mLock
    }

    fun getTimeProvider(): ContentResolverWrapper {
        return this.mTimeProvider.value
    }

    /** Puts a notebook description into the form the service accepts (see DescriptionFormatter). */
    fun getDescriptionFormatter(): DescriptionFormatter = DescriptionFormatter.INSTANCE

    fun getMessagingManager(): MessagingManager {
        return this.mMessagingManager.value
    }

    /**
     * Reads the username through getAccountInfo, so printing an account creates its info if that
     * has not happened yet.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Account{")
        stringBuilder.append("mUserId=").append(this.mUserId)
        stringBuilder.append(", username=").append(getAccountInfo().getUsername())
        stringBuilder.append(", class=").append(javaClass.simpleName)
        stringBuilder.append(", mLegacyBusinessContext=").append(this.mLegacyBusinessContext)
        stringBuilder.append('}')
        return stringBuilder.toString()
    }

    /**
     * Only clears the active flag. Helpers already open stay and are still returned, but no new
     * database helper is created afterwards, and isUsable and its aliases turn false.
     */
    open fun invalidate() {
        synchronized(this.mLock) { this.mActive = false }
    }

    /**
     * Account expiry always counts, but business expiry counts only for the twin. With the same
     * info showing an expired business, the twin is expired while the personal entry is not.
     */
    open fun isExpired(): Boolean {
        val info = getAccountInfo()
        return if (info.isAccountExpired() || (this.mLegacyBusinessContext && info.isBusinessExpired())) true else false
    }

    /**
     * True only while active with a non-empty username and at least one non-empty token, either
     * auth or secondary. isSignedIn, isLoggedIn and isValid all return this value.
     */
    fun isUsable(): Boolean {
        val info = getAccountInfo()
        return if (this.mActive && !TextUtils.isEmpty(info.getUsername()) && (!TextUtils.isEmpty(info.getAuthToken()) || !TextUtils.isEmpty(info.getSecondaryToken()))) true else false
    }

    /** The account's auth state (AppUpgrader refreshes it once after an upgrade). */
    val authState: AuthState
        get() = AuthState(this)

    /**
     * Reads the volatile flag without the lock, so it reflects invalidate() as soon as that write
     * is done.
     */
    open fun isActive(): Boolean {
        return this.mActive
    }

    /**
     * The legacy business twin of an account is not its primary entry; every other account is.
     */
    override fun isPrimary(): Boolean = !this.mLegacyBusinessContext

    override fun isSignedIn(): Boolean = isUsable()

    override fun getInfo(): AccountInfo2 = getAccountInfo()

    /**
     * Closes the account's database and deletes its file (the account's data goes with it).
     */
    fun clearDatabase() {
        // Does nothing when no primary helper is open. The name is read before close and the
        // reference cleared before deletion. An absolute path is deleted directly, together with
        // SQLite's journal files, and a relative name through the application context; a null
        // name, as for an in-memory helper, skips deletion.
        synchronized(this.mLock) {
            val helper = this.mDbHelper ?: return
            val name = helper.databaseName
            helper.close()
            this.mDbHelper = null
            if (name != null) {
                val file = File(name)
                if (file.isAbsolute) {
                    SQLiteDatabase.deleteDatabase(file)
                } else {
                    com.evernote.Evernote.getAppContext()!!.deleteDatabase(name)
                }
            }
        }
    }

    /**
     * Reads the user record (service level, premium, business and shard state) again from the service, off the
     * calling thread, and stamps the time of the refresh, so that [AccountInfo2.shouldPrepare] turns false.
     */
    fun prepare() {
        // Runs in the background on the io scheduler and is not awaited. The refresh time is
        // stamped only after forceRefreshAccountInfo returns without throwing; a failure is logged
        // and the time is left unchanged.
        io.reactivex.Completable.fromAction {
            SyncService.forceRefreshAccountInfo(this)
            getAccountInfo().setLastUserRefreshTime(System.currentTimeMillis(), true)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({}, { e -> logging2.Logger2.forTag("Account2").error("prepare(): user refresh failed", e) })
    }

    // The same members under the names the rest of the program reads them by.

    fun info(): AccountInfo2 = getAccountInfo()

    /**
     * This and the aliases below add no state: each forwards to the getter or lazy named in its
     * body, so all names share one instance.
     */
    val info: AccountInfo2
        @JvmName("infoValue") get() = getAccountInfo()

    val accountInfo: AccountInfo2
        @JvmName("accountInfoValue") get() = getAccountInfo()

    val userId: Int
        @JvmName("userIdValue") get() = getUserId()

    fun userId(): Int = getUserId()

    val isExpired: Boolean
        @JvmName("isExpiredValue") get() = isExpired()

    val isUsable: Boolean
        @JvmName("isUsableValue") get() = isUsable()

    val isActive: Boolean
        @JvmName("isActiveValue") get() = isActive()

    val accountType: AccountType
        @JvmName("accountTypeValue") get() = getAccountType()

    /**
     * Same value as accountType, so it throws for an unlisted service level.
     */
    val premiumLevel: AccountType
        get() = getAccountType()

    /** The legacy business twin of an account (the entry under the negated user id). */
    fun isSecondary(): Boolean = this.mLegacyBusinessContext

    val database: SQLiteOpenHelper
        /**
         * Every primary-database alias below opens through getDatabase, so each can throw
         * IOException after invalidate().
         */
        @JvmName("databaseValue") @Throws(IOException::class) get() = getDatabase()

    val databaseHelper: SQLiteOpenHelper
        @JvmName("databaseHelperValue") @Throws(IOException::class) get() = getDatabase()

    @Throws(IOException::class)
    fun getDatabaseHelper(): SQLiteOpenHelper = getDatabase()

    @Throws(IOException::class)
    fun getDbHelper(): SQLiteOpenHelper = getDatabase()

    val secondaryDatabase: SQLiteOpenHelper
        @JvmName("secondaryDatabaseValue") @Throws(IOException::class) get() = getSecondaryDatabase()

    val pronunciationDatabaseHelper: SQLiteOpenHelper
        /**
         * Another name for the secondary helper, opened and cached by getSecondaryDatabase.
         */
        @JvmName("pronunciationDatabaseHelperValue") @Throws(IOException::class) get() = getSecondaryDatabase()

    val noteStoreProvider: NotebookUtil
        @JvmName("noteStoreProviderValue") get() = descendantNotebookProvider

    fun getNoteStoreProvider(): NotebookUtil = descendantNotebookProvider

    fun getNotebookHelper(): NotebookUtil = descendantNotebookProvider

    fun getNotebookUtil(): NotebookUtil = descendantNotebookProvider

    fun notebooks(): NotebookUtil = descendantNotebookProvider

    val notesProvider: NoteQueryHelper
        @JvmName("notesProviderValue") get() = getNotesProvider()

    fun getQueryHelper(): NoteQueryHelper = getNotesProvider()

    fun getProviderHelper(): NoteQueryHelper = getNotesProvider()

    fun getContentProvider(): NoteQueryHelper = getNotesProvider()

    fun getProviderClient(): NoteQueryHelper = getNotesProvider()

    val timeProvider: ContentResolverWrapper
        @JvmName("timeProviderValue") get() = getTimeProvider()

    fun getProviderWriter(): ContentResolverWrapper = getTimeProvider()

    fun getUpdateHelper(): ContentResolverWrapper = getTimeProvider()

    fun getDataWriter(): ContentResolverWrapper = getTimeProvider()

    fun getDeleteHelper(): SyncStatus = getSyncStatus()

    val syncStatus: SyncStatus
        @JvmName("syncStatusValue") get() = getSyncStatus()

    val fileHelper: FileHelper
        @JvmName("fileHelperValue") get() = getLinkedNotebookProvider()

    val linkedNotebookProvider: FileHelper
        @JvmName("linkedNotebookProviderValue") get() = getLinkedNotebookProvider()

    fun getNoteHelper(): NoteHelper = uiHelper

    fun getMessageUtil(): MessageUtil = messageHelper

    fun messages(): MessageUtil = messageHelper

    /** The account's work chat store (threads, messages, participants). */
    fun getMessageStore(): MessageUtil = messageHelper

    /**
     * Built lazily on first use like the fields above, but with no overridable create method.
     */
    private val mMessagingHelper = lazy { MessagingHelper(this) }

    /** Opening shared items and the texts of this account's chats. */
    fun getMessagingHelper(): MessagingHelper = mMessagingHelper.value

    private val mNoteHistory = lazy { NoteViewHistory(this) }

    /** The notes this account viewed last (their last_viewed times). */
    fun getNoteHistory(): NoteViewHistory = mNoteHistory.value

    private val mPresenceTracker = lazy { presence.NotePresence(this) }

    /**
     * createPreferences runs only on the first getPreferences call, and the wrapper is kept after
     * that.
     */
    private val mPreferences = lazy { AccountPreferences(createPreferences()) }

    /** This account's own settings (work chat's cards and state), in its own preferences file. */
    fun getPreferences(): AccountPreferences = mPreferences.value

    /** Who else has this account's shared notes open (work chat's "also viewing"). */
    fun getPresenceTracker(): presence.NotePresence = mPresenceTracker.value

    val asyncExecutor: AsyncExecutor
        @JvmName("asyncExecutorValue") get() = getAsyncExecutor()

    val billingUtil: BillingUtil
        @JvmName("billingUtilValue") get() = getBillingUtil()

    val settingsProvider: ShortcutUtil
        @JvmName("settingsProviderValue") get() = getSettingsProvider()

    val databaseDao: DatabaseDao
        @JvmName("databaseDaoValue") get() = getDatabaseDao()

    fun workspaceDao(): DatabaseDao = getDatabaseDao()

    val legacyDao: UsnStateStore
        @JvmName("legacyDaoValue") get() = getLegacyDao()

    val messagingManager: MessagingManager
        @JvmName("messagingManagerValue") get() = getMessagingManager()

    fun getContactCache(): MessagingManager = getMessagingManager()

    fun isLoggedIn(): Boolean = isUsable()

    /** Brings the service's copy of single notes into this account's database. */
    fun noteSyncer(): NoteSyncer = NoteSyncer(this)

    /** Takes or gives back the service's edit lock of this account's notes. */
    fun noteLocker(): NoteLocker = NoteLocker(this)

    /** The user has bound a mobile number to the account. */
    fun isBoundAccount(): Boolean = !getAccountInfo().getBoundMobile().isNullOrEmpty()

    /**
     * The user signs in through another service: the login channels the service reported at the last sync (see
     * AccountInfo2.setSyncSettings) name one besides a password, an email or a mobile number.
     */
    fun isThirdPartyLogin(): Boolean {
        // No shared preferences or no stored channels gives false. Entries are split on commas,
        // trimmed and lower-cased: "Password, sso" yields password and sso, and sso makes it true,
        // while " , EMAIL" yields an empty entry and email, so false.
        val channels = getAccountInfo().getSharedPreferences()?.getString("login_channels", null) ?: return false
        return channels.split(',').map { it.trim().lowercase() }
            .any { it.isNotEmpty() && it != "password" && it != "email" && it != "mobile" }
    }

    /** The stand-in account that opens public note links without a signed-in user. */
    fun isPublicShareAccount(): Boolean = this is AccountNoOp || !isUsable()

    fun getUiHelper(): NoteHelper = uiHelper

    fun getStatsTracker(): AccountSettings = statsTracker

    @Throws(IllegalStateException::class)
    fun getAuthToken(): String? = authToken

    val messageUtil: MessageUtil
        @JvmName("messageUtilValue") get() = messageHelper

    val userInfo: AccountInfo2
        @JvmName("userInfoValue") get() = getAccountInfo()

    val accountId: Int
        @JvmName("accountIdValue") get() = getUserId()

    fun accountId(): Int = getUserId()

    val id: Int
        @JvmName("idValue") get() = getUserId()

    fun id(): Int = getUserId()

    fun isValid(): Boolean = isUsable()

    fun getId(): Int = getUserId()

    /**
     * Reads the info's business flag, which does not depend on which context this object is;
     * isBusiness reports the twin flag instead.
     */
    fun isBusinessAccount(): Boolean = getAccountInfo().isBusinessAccount()

    /**
     * Whether the offer to take this account's notes to a team (C2T, consumer to team) applies: a
     * personal context whose account is not already in a business.
     */
    fun isC2tSupported(): Boolean = isPersonal() && !getAccountInfo().isBusinessAccount()

    fun noteHelper(): NoteHelper = uiHelper

    fun notes(): NoteHelper = uiHelper

    /** The note screen's lookups of one note's shares, conflict mark and editors (SingleNoteFragment). */
    fun noteData(): NoteHelper = uiHelper

    fun provider(): NoteQueryHelper = getNotesProvider()

    fun getProvider(): NoteQueryHelper = getNotesProvider()

    fun contentProvider(): NoteQueryHelper = getNotesProvider()

    fun notebookUtil(): NotebookUtil = descendantNotebookProvider

    fun notebookHelper(): NotebookUtil = descendantNotebookProvider

    fun getUserInfo(): AccountInfo2 = getAccountInfo()

    fun getAccountId(): Int = getUserId()

    fun serviceLevel(): AccountType = getAccountType()

    /** The business context of a dual account (its legacy business twin). */
    fun isBusiness(): Boolean = isSecondary()

    /** The personal context of an account (not the legacy business twin). */
    fun isPersonal(): Boolean = !isSecondary()

    /**
     * Same instance as getCacheManager, created once by createCacheManager.
     */
    val noteLockManager: NoteLockManager
        @JvmName("noteLockManagerValue") get() = getCacheManager()
}
