/*
 * Supplies one shared account-info object for code paths that have no signed-in account, so
 * callers can keep reading and writing account data without checking for a missing object. Most
 * getters log the same warning and return a neutral value: zero, false, null, an empty string, an
 * empty collection or ServiceLevel.BASIC. Most setters only log and store nothing. A few members
 * skip the warning and simply return or drop a value. The class keeps no field except the
 * SyncStatus built in its constructor, so a value passed to a setter is never read back. The
 * overridden methods give the same answers whatever was called before, apart from isChinaAccount,
 * which reads the bootstrap profile.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;

import logging2.Logger2;

import model.BusinessUserRole;
import app.image.ServiceLevel;
import app.image.SuperVipChannel;
import app.image.User;
import app.image.UserPhone;

import com.evernote.client.login.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  AccountInfo object to be used when no account information is available.
 */
final class NoOpAccountInfo extends AccountInfo2 {

    /**
     * The single shared instance; the constructor is private, so no other NoOpAccountInfo can
     * exist. Static fields initialize in textual order, so this object is built while LOG is still
     * null. The constructor must therefore never log, or class initialization would fail with a
     * NullPointerException.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Keyed to the simple class name, so warnings from this class all appear under one tag.
     */
    private static final Logger2 LOG = Logger2.forTag(NoOpAccountInfo.class.getSimpleName());

    /**
     * The only state the class keeps. It is built once in the constructor and returned by
     * getSyncStatus, and setSyncStatus never replaces it, so callers always receive this same
     * object.
     */
    private final SyncStatus helper;

    /**
     * Passes 0 to the superclass and attaches AccountNoOp.INSTANCE as the account. setAccount must
     * run before helper is built because helper is created from getAccount(); swapping the two
     * lines would build the SyncStatus before the no-op account is attached.
     */
    private NoOpAccountInfo() {
        super(0);
        setAccount(AccountNoOp.INSTANCE);
        helper = new SyncStatus(getAccount(), -1, 2);
    }

    /**
     * Returns an empty string rather than null, so string operations on the token do not throw.
     * setAuthToken drops its argument, so this stays empty after any call to it.
     */
    @Override
    public String getAuthToken() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    /**
     * Always false, so business-only features stay off; canAccessBusiness and
     * isServiceLevelBusiness give the same answer.
     */
    @Override
    public boolean isBusinessAccount() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The key is ignored; every key counts as 0.
     */
    @Override
    public int getCount(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * No vault user id is stored; setBizVaultUserId drops its value, so this stays 0.
     */
    @Override
    public int getBizVaultUserId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Both arguments are discarded; getWebSocketUrl still returns null afterwards.
     */
    @Override
    public void setWebSocketUrl(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both arguments are discarded, as in the one-argument overload further down; getNoteStoreUrl
     * keeps returning null.
     */
    @Override
    public void setNoteStoreUrl(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The passed state is thrown away. getSyncStatus keeps returning the helper built in the
     * constructor, so a caller that sets a status and reads it back gets a different object from
     * the one it passed.
     */
    @Override
    public void setSyncStatus(@NonNull SyncStatus state) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * No server account info has been fetched, so the timestamp is 0;
     * setLastServerAccountInfoTimestamp does not change it.
     */
    @Override
    public long getLastServerAccountInfoTimestamp() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 whatever setLastAccountState was given.
     */
    @Override
    public int getLastAccountState() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastUpdatedBusinessNotesTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False, like canPurchasePlus, canPurchasePremium and canPurchasePro, so callers that gate an
     * upgrade offer on these checks show none.
     */
    @Override
    public boolean canUpgrade() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The value is dropped; getDesktopInstallEmailSent keeps returning 0.
     */
    @Override
    public void setDesktopInstallEmailSent(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped; getAccountCreatedDate stays 0.
     */
    @Override
    public void setAccountCreatedDate(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns 0. A caller testing count >= max gets true even with nothing created, since
     * getNumberOfNotebooks also returns 0 and 0 >= 0.
     */
    @Override
    public int getUserNotebookMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * 0 whatever the counts passed to setCounts.
     */
    @Override
    public int getNumberOfLinkedNotebooks() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null, not empty; setBizNoteStoreUrl drops its value, so this never becomes non-null.
     */
    @Override
    public String getBizNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False, which matches getCommEngineUrl returning null.
     */
    @Override
    public boolean hasCommEngineUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Dropped; getNextPaymentDueOfSuperVip returns 0 and does not log.
     */
    @Override
    public void setNextPaymentDueOfSuperVip(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both utility-URL setters discard their input; getUtilityApiUrl stays null.
     */
    @Override
    public void setUtilityApiUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Nothing to clear: isTspSetupStarted and isTspSetupPending already report false.
     */
    @Override
    public void clearTspSetup() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * An empty string rather than null, unlike most URL getters here. Appending a path to it gives
     * just the path: "" + "/x" is "/x".
     */
    @Override
    public String getWebPrefixUrl() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    /**
     * Role 0 whatever setBusinessRole was given.
     */
    @Override
    public int getBusinessRole() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; callers must check before building a request from it.
     */
    @Override
    public String getUtilityApiUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The type argument is ignored; false for every value.
     */
    @Override
    public boolean isUserBusinessId(int type) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Dropped; isDesktopUpsellCheckDone keeps reporting false.
     */
    @Override
    public void setDesktopUpsellCheckDone(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped; getPremiumExpiration stays 0.
     */
    @Override
    public void setPremiumExpiration(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * There is nothing to clear; getAuthToken already returns an empty string.
     */
    @Override
    public void clearAuthToken() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0 whatever setAccountExpiredTime was given.
     */
    @Override
    public long getAccountExpiredTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * 0, consistent with getNumberOfTags.
     */
    @Override
    public int getNumberOfLinkedTags() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; hasCommEngineUrl reports false to match.
     */
    @Override
    public String getCommEngineUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; setTspSetupStarted does not flip it.
     */
    @Override
    public boolean isTspSetupStarted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Dropped, as in the two-argument overload; hasDisplayUsername stays false.
     */
    @Override
    public void setDisplayUsername(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getGoogleDriveAccount() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0 whatever setCounts was given for notebooks.
     */
    @Override
    public int getNumberOfNotebooks() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public @NonNull String getSupportUrl() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    /**
     * False, so callers take whichever path does not use a custom help URL.
     */
    @Override
    public boolean useCustomHelpUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * False, even though getServiceLevel reports a level.
     */
    @Override
    public boolean isServiceLevelBusiness() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Dropped; getWebPrefixUrl keeps returning an empty string.
     */
    @Override
    public void setWebPrefixUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getLastAccountState stays 0.
     */
    @Override
    public void setLastAccountState(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; isNoteSharingEnabled stays false.
     */
    @Override
    public void setNoteSharingEnabled(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0 whatever setCounts was given.
     */
    @Override
    public int getNumberOfNotes() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNumberOfPlaces() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * 0; setAccountCreatedDate has no effect on it.
     */
    @Override
    public long getAccountCreatedDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Dropped; getUploaded stays 0.
     */
    @Override
    public void setUploaded(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both arguments are discarded, as in the single-argument overload; isEmailVerified keeps
     * reporting false.
     */
    @Override
    public void setEmailVerified(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUpdatedBusinessNotes(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * An empty string rather than null, like getWebPrefixUrl; setMessageStoreUrl does not change
     * it.
     */
    @Override
    public String getMessageStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    /**
     * 0; setNumberOfShortcuts and setAddedShortcut leave it there.
     */
    @Override
    public int getNumberOfShortcuts() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; both setTimezone overloads drop their value.
     */
    @Override
    public String getTimezone() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; setEmailAvailable does not change it.
     */
    @Override
    public boolean isEmailAvailable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The one-argument form also keeps nothing.
     */
    @Override
    public void setEmailVerified(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getNoteSizeMax stays 0.
     */
    @Override
    public void setNoteSizeMax(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getUploadLimitEnd stays 0.
     */
    @Override
    public void setUploadLimitEnd(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public @NonNull String getCardscanUrl() {
        LOG.warn("Called on no-op account info", null);
        return "https://cscan.notes.example/cardagain";
    }

    /**
     * Null; setBusinessUserEmail drops its value.
     */
    @Override
    public String getBusinessUserEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null, so callers that display or compare the username must handle the missing value.
     */
    @Override
    public String getUsername() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False, like isUserBusinessId and isBusinessIdFour.
     */
    @Override
    public boolean hasBusinessIdOnly() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNotebookSharingEnabled(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setReminderEmailDigests(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getUploadLimit stays 0.
     */
    @Override
    public void setUploadLimit(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; both setUserStoreUrl overloads drop their value.
     */
    @Override
    public String getUserStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0, and hasShortcutsLocalUpdate reports false to match.
     */
    @Override
    public long getShortcutsLastLocalUpdatedTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getBizWebApiPrefix() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False, as are isPlusOrHigher, isPremium, isPremiumOrBetter and isPro.
     */
    @Override
    public boolean isPlus() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Neither the User nor the flag is read, and nothing on the User is changed; the result is
     * always false.
     */
    @Override
    public boolean updateEmailConfirmation(User user, boolean updateThumbNailsImmediately) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUtilityApiUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both setUploadPercentage overloads drop their value, and isUploadOver50, isUploadOver75 and
     * isUploadOver95 all report false.
     */
    @Override
    public void setUploadPercentage(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; hasOneClickSetPasswordUrl reports false to match.
     */
    @Override
    public String getOneClickSetPasswordUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The key is ignored and the result is 0. A caller testing now < blockedUntil gets false for
     * any positive now, for example 1000 < 0.
     */
    @Override
    public long getSnoteUploadBlockedUntil(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; setCollapsedStacks drops its value.
     */
    @Override
    public String getCollapsedStacks() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; setCanPurchasePlus and setServiceLevel do not change it.
     */
    @Override
    public boolean isPlusOrHigher() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFacebookEnabled(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCommEngineUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserNoteResourceCountMax(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0 whatever setCounts was given for tags.
     */
    @Override
    public int getNumberOfTags() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; setWebUiUrl drops its value.
     */
    @Override
    public String getWebUiUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The listener is not registered anywhere, so it never fires; removePrefListener likewise does
     * nothing.
     */
    @Override
    public void addPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Key and time are dropped, as in the one-argument overload; both getters keep returning 0.
     */
    @Override
    public void setSnoteUploadBlockedUntil(String key, long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmailAvailable(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False; setPremiumStatus and setUserPremiumStatus do not change it.
     */
    @Override
    public boolean isPremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultNotebook(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNumberOfShortcuts(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSnoteUploadBlockedUntil(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; setEncryptedPassword and clearEncryptedPassword leave nothing to read.
     */
    @Override
    public String getPassword() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0; setBizUploadedSize drops its value.
     */
    @Override
    public long getBizUploadedSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False, consistent with isPremium.
     */
    @Override
    public boolean isPremiumOrBetter() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Also false, so a caller that reads this together with isPremium gets false from both.
     */
    @Override
    public boolean isPremiumStatusNone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEncryptedPassword(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getStorageKeyValue stays 0.
     */
    @Override
    public void setStorageKeyValue(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearEncryptedPassword() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; setZyNotebookGuid drops its value.
     */
    @Override
    public String getZyNotebookGuid() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns ServiceLevel.BASIC rather than null, so callers can compare or switch on the level
     * without a null check. getPreviousServiceLevel and getNextServiceLevel return null.
     */
    @Override
    public ServiceLevel getServiceLevel() {
        LOG.warn("Called on no-op PeanutsLevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isPro() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The key is ignored; false for every key, even though getServiceLevel reports BASIC.
     */
    @Override
    public boolean matchesUserServiceLevel(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * All eleven counts are dropped; getters such as getNumberOfNotes, getNumberOfNotebooks and
     * getNumberOfTags keep returning 0.
     */
    @Override
    public void setCounts(int sharedCount, int sharedNotebookCount, int noteCount, int advancedSearchCount, int businessNoteCount, int businessSharedNotebookCount, int businessNotebookCount, int notebookCount, int tagCount, int savedSearchCount, int linkedNotebookCount) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickSetPasswordUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadPercentage(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; setCurrentSku drops its value.
     */
    @Override
    public String getCurrentSku() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0; setLastUsnChange and resetUsnState leave it there.
     */
    @Override
    public long getLastUsnChange() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumAmazonRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * There is no state to reset; the USN getters already return 0.
     */
    @Override
    public void resetUsnState() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTaskLastSyncTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShardId(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null, like getDefaultBusinessNotebook; setDefaultBusinessCardNotebook drops its value.
     */
    @Override
    public String getDefaultBusinessCardNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getDefaultBusinessNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; setBusinessSsoDone, just below, does not even log.
     */
    @Override
    public boolean isBusinessSsoDone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Empty body: unlike most setters here, it drops the value without logging a warning.
     */
    @Override
    public void setBusinessSsoDone(boolean value) {

    }

    /**
     * Null, like getDefaultNotebook and getLocalDefaultNotebook, so a caller falling back from one
     * to another still ends with null.
     */
    @Override
    public String getEffectiveDefaultNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0; setUserDevicesUsed does not change it.
     */
    @Override
    public int getUserDevicesUsed() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Dropped; getAiLevel keeps returning BASIC.
     */
    @Override
    public void setAiLevel(ServiceLevel level) {
        LOG.warn("Called on no-op account AI level info", null);
    }

    @Override
    public void setGiftSubscriptionsEnabled(boolean serviceLevel, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMarketingUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, so callers that read or edit preferences through this must check first.
     */
    @Override
    public SharedPreferences getSharedPreferences() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getSnoteUploadBlockedUntil() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * The one answer taken from outside this object: it reports whether the bootstrap profile is
     * the China profile. Region checks therefore follow the bootstrap profile even with no
     * account. It still logs the warning first.
     */
    @Override
    public boolean isChinaAccount() {
        LOG.warn("Called on no-op account info", null);
        return BootstrapManager.getInstance().isChinaProfile();
    }

    /**
     * Nothing is recorded; isMaintenanceTaskDone stays false for any task and clearMaintenanceTask
     * does nothing.
     */
    @Override
    public void setMaintenanceTask(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped; getPeanutsLevel keeps returning BASIC.
     */
    @Override
    public void setPeanutsLevel(ServiceLevel level) {
        LOG.warn("Called on no-op account peanuts level info", null);
    }

    @Override
    public void setUserId(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0 whatever setStorageKeyValue was given.
     */
    @Override
    public long getStorageKeyValue() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null; setPhotoUrl drops its value and getPhotoLastUpdated stays 0.
     */
    @Override
    public String getPhotoUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; setCtdidBound does not change it.
     */
    @Override
    public boolean isCtdidBound() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPhotoLastUpdated(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Key and index are dropped; getGcmRegistrationId returns null for every index.
     */
    @Override
    public void setGcmRegistrationId(String key, int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumUpgradeMs(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserLinkedNotebookMax(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; both setDefaultNotebook overloads drop their value.
     */
    @Override
    public String getDefaultNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPhotoLastUpdated() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False; both setDbCreated overloads drop their value.
     */
    @Override
    public boolean isDbCreated() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAuthFailureMsg(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped, as in the two-argument overload: after setAuthToken("abc"), getAuthToken() still
     * returns an empty string.
     */
    @Override
    public void setAuthToken(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped, as are setLastDbFilePath(String) and setLastDbFilePathAndCommit; getLastDbFilePath
     * stays null.
     */
    @Override
    public void setLastDbFilePath(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserMailLimitDaily(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getDesktopInstallEmailSent() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * 0; both setPreferencesUsn overloads drop their value.
     */
    @Override
    public int getPreferencesUsn() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setGcmRegIdSentToServer(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The bytes are not kept; getGcmSharedSecret returns a new zero-length array.
     */
    @Override
    public void setGcmSharedSecret(byte[] bytes) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsn(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null; setCommerceService drops its value.
     */
    @Override
    public String getCommerceService() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getDesktopUpsellResellDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False, and neither setEmailVerified overload changes it.
     */
    @Override
    public boolean isEmailVerified() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailGateway(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChats(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsn(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns false without logging; setEverMindVipEnabled also stays silent.
     */
    @Override
    public boolean isEverMindVipEnabled() {
        return false;
    }

    @Override
    public long getLastEmailConfirm() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessIdFour() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAvailablePoints(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumStatus(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmail(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserNotebookMax(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False with no warning; setEverTimeVipEnabled drops its value but does log.
     */
    @Override
    public boolean isEverTimeVipEnabled() {
        return false;
    }

    /**
     * Builds a new mutable ArrayList on each call. Items added to it are lost, and
     * setPresentMembershipList drops its argument, so the next call returns an empty list again.
     */
    @Override
    public List<String> getPresentMembershipList() {
        return new ArrayList<>();
    }

    @Override
    public boolean isExistingUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setProfileUpdateVersion(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChats(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUpdatedBusinessNotesTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEverTimeVipEnabled(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null for every index.
     */
    @Override
    public String getGcmRegistrationId(int index) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null here, unlike the BASIC returned by getServiceLevel, so callers comparing previous and
     * current levels must handle null.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False for every task, since setMaintenanceTask records nothing.
     */
    @Override
    public boolean isMaintenanceTaskDone(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    protected void setEvernoteEmail(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickPasswordNeeded(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserPremiumStatus(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getEmailGateway() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Collections.emptyList() is immutable: add on the result throws
     * UnsupportedOperationException, unlike the list from getPresentMembershipList.
     */
    @Override
    public List<Pair<String, String>> getAccountInfoPairs() {
        LOG.warn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    @Override
    public boolean isTspSetupPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The string, the flags and setFlag are all dropped; getServerUrl stays null and getServerPort
     * stays 0.
     */
    @Override
    public void setServerUrl(String string, int intFlags, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBizNoteStoreUrl(String value) {
        LOG.warn("Called on np-op account info", null);
    }

    @Override
    public void setTimezone(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserObjectSyncTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False; setReminderEmailDigests does not change it.
     */
    @Override
    public boolean isReminderEmailDigests() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumGroupOwner() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessSsoNeeded(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean value) {
        LOG.warn("Called on np-op account info", null);
    }

    /**
     * Both dates are dropped, as in the three-argument overload.
     */
    @Override
    public void setPremiumDates(long firstValue, long secondValue) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setResourceSizeMax(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasShortcutsLocalUpdate() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getGcmRegIdSentToServer() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0 whatever setPremiumDates was given.
     */
    @Override
    public long getPremiumStop() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isExploreItemEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessId(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexed(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumDates(long first, long second, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPrivilege(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False; both setHasWorkChats overloads drop their value.
     */
    @Override
    public boolean hasWorkChats() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canAccessBusiness() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Null, as is getUserDisplayName; callers must supply their own label.
     */
    @Override
    public String getDisplayName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False; neither setDisplayUsername overload changes it.
     */
    @Override
    public boolean hasDisplayUsername() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessId(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexingInProgress(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBizShardId(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchaseUpgrade() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Null; setServiceHost drops its value.
     */
    @Override
    public String getServiceHost() {
        LOG.warn("Called on np-op account info", null);
        return null;
    }

    @Override
    public @NonNull ServiceLevel getPeanutsLevel() {
        LOG.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isNoteSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayUsername(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeActive(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; getPresentMembershipList keeps returning a fresh empty list.
     */
    @Override
    public void setPresentMembershipList(List<String> value) {
    }

    @Override
    public void setPhotoUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePlus() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * False; setAutoIncentive drops its value.
     */
    @Override
    public boolean isAutoIncentive() {
        LOG.warn("Called on np-op account info", null);
        return false;
    }

    /**
     * 0; setUserPremiumStatus does not change it.
     */
    @Override
    public int getUserPremiumStatus() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isNotebookSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizWebApiPrefix(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeWarmingPeriod(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel level, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setZyNotebookGuid(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Null; setIncentiveName drops its value.
     */
    @Override
    public String getIncentiveName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False, because getUploaded and getUploadLimit are both 0 and nothing is tracked.
     */
    @Override
    public boolean isUploadOver50() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizUploadedSize(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupMember(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAuthToken(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns false without logging; setCollectionVipEnabled is an empty body.
     */
    @Override
    public boolean isCollectionVipEnabled() {
        return false;
    }

    @Override
    public boolean canPurchasePro() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * 0, whatever setServiceLevel was given.
     */
    @Override
    public int getServiceLevelColor() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUpgradeKey() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUploadOver75() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessRole(BusinessUserRole attachment) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupOwner(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; getQuickNoteButtonConfiguration still returns null, not the list
     * passed here.
     */
    @Override
    public void setQuickNoteButtonConfiguration(List<String> value) {
    }

    @Override
    public void setCommerceService(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isDesktopUpsellCheckActive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getServiceUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0; setPremiumUpgradeMs does not change it.
     */
    @Override
    public long getPremiumUpgradeMs() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUploadOver95() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastDbFilePathAndCommit(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumRecurring(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setReferAFriendUpsellTimes(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessName(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Nothing is removed and the context is not used.
     */
    @Override
    protected void clean(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getResourceSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getLastDbFilePath() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasOneClickSetPasswordUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOneClickAccountCreationDate(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsCollapsed(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Any number of keys, including none, is ignored; isNotebookReminderDialogDismissed stays
     * false for every key.
     */
    @Override
    public void addDismissedNotebookReminderDialogs(String... value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * isTspSetupStarted keeps reporting false after this call.
     */
    @Override
    public void setTspSetupStarted() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0; setSetupInProgress drops its value.
     */
    @Override
    public long getSetupInProgressTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastPurchaseCompleted() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False for every caller.
     */
    @Override
    public boolean isNoteHistoryEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTimezone(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCtdidBound(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastServerAccountInfoTimestamp(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCollapsedStacks(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearMaintenanceTask(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0 whatever setSubscriptionExpirationDate was given.
     */
    @Override
    public long getSubscriptionExpirationDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastUserObjectSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumPaypalRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizVaultUserId(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAutoIncentive(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setProfileName(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAddedShortcut() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns false without logging; setNoteIoVipEnabled is an empty body.
     */
    @Override
    public boolean isNoteIoVipEnabled() {
        return false;
    }

    /**
     * Null with no warning; setSuperVipChannel drops its argument without logging.
     */
    @Override
    public SuperVipChannel getSuperVipChannel() {
        return null;
    }

    /**
     * False without logging, whereas isPremiumRecurring returns false and does log.
     */
    @Override
    public boolean isPremiumRecurringActive() {
        return false;
    }

    @Override
    public void setDefaultBusinessCardNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCanPurchasePlus(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceLevel(ServiceLevel level, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUsername(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * No setter stores anything, so there are no pending changes to apply.
     */
    @Override
    public void applyPendingChanges() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Declared to throw Exception but returns 0 without throwing; callers still need a handler
     * because of the declared type.
     */
    @Override
    public long getCurrentStorageUsed() throws Exception {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getShardId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False for every key, since addDismissedNotebookReminderDialogs records nothing.
     */
    @Override
    public boolean isNotebookReminderDialogDismissed(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Empty body with no warning.
     */
    @Override
    public void setEverMindVipEnabled(boolean value) {

    }

    /**
     * Empty body with no warning; isCollectionVipEnabled stays false.
     */
    @Override
    public void setCollectionVipEnabled(boolean value) {

    }

    @Override
    public void setBusinessUserEmail(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceHost(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False; nothing marks shortcuts as viewed.
     */
    @Override
    public boolean isShortcutsViewed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Null; setBizShardId drops its value.
     */
    @Override
    public String getBizShardId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @NonNull
    @Override
    public SyncStatus getSyncStatus() {
        LOG.warn("Called on no-op account info", null);
        return helper;
    }

    @Override
    public boolean isSearchIndexed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanAccessBusiness(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSeenUpdateCount(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupInProgress(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * BASIC, matching getServiceLevel; setAiLevel does not change it.
     */
    @Override
    public ServiceLevel getAiLevel() {
        LOG.warn("Called on no-op AILevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public String getLocalDefaultBusinessNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0 with no warning; setValidUntil drops its value but logs.
     */
    @Override
    public long getValidUntil() {
        return 0;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTwitterEnabled(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIncentiveName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupResult(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; getDefaultBusinessNotebook still returns null.
     */
    @Override
    public void setDefaultBusinessNotebook(String value) {

    }

    @Override
    public long getTaskLastSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLoginDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False, even though getServiceLevel returns BASIC, so callers that check this first never
     * read the level.
     */
    @Override
    public boolean hasServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePremium(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebUiUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWorkspaceDashboardUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumAmazonRecurring(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getUploadLimitEnd() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null, so no login details are available; callers must handle the missing object.
     */
    @Override
    public LoginInfo getLoginInfo() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getUploadLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False; setSetupResult drops its value.
     */
    @Override
    public boolean isSetupSucceeded() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePro(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; isShareLongImageClicked stays false.
     */
    @Override
    public void setShareLongImageClicked() {

    }

    @Override
    public void setPremiumPaypalRecurring(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getLocalDefaultNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public @NonNull String getMarketingUrl() {
        LOG.warn("Called on no-op account info", null);
        return "https://notes.example";
    }

    @Override
    public long getUploaded() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False without logging.
     */
    @Override
    public boolean isShareLongImageClicked() {
        return false;
    }

    @Override
    public void setDesktopUpsellCheckActive(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShouldMigrateThumbnails(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void removePrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getWebSocketUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0; setMaterialSizeMax does not change it.
     */
    @Override
    public long getMaterialSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUserAdvertisedDeviceLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False; setShortcutsCollapsed drops its value.
     */
    @Override
    public boolean isShortcutsCollapsed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCardscanUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionExpirationDate(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; isShowStudentCertify keeps reporting false.
     */
    @Override
    public void setShowStudentCertify(boolean value) {

    }

    @Override
    public int getAvailablePoints() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getAuthFailureMsg() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null; setEmail drops its value.
     */
    @Override
    public String getEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isShowStudentCertify() {
        return false;
    }

    @Override
    public void setLastDbFilePath(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserDevicesUsed(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSponsoredAccountsEnabled(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0; setProfileUpdateVersion does not change it.
     */
    @Override
    public int getProfileUpdateVersion() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUserDisplayName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getEvernoteEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False whatever setSubscriptionCancellationPending was given.
     */
    @Override
    public boolean isSubscriptionCancellationPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCurrentSku(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMaterialSizeMax(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionCancellationPending(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getProfileName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPremiumExpiration() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPremiumPending(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserAdvertisedDeviceLimit(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAccountExpiredTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * 0; setServerUrl does not change it.
     */
    @Override
    public int getServerPort() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * 0 with no warning; setNextPaymentDueOfSuperVip drops its value but logs.
     */
    @Override
    public long getNextPaymentDueOfSuperVip() {
        return 0;
    }

    @Override
    public int getUserLinkedNotebookMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False; setPremiumPending drops its value.
     */
    @Override
    public boolean isPremiumPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setMessageStoreUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserRefreshTime(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setValidUntil(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getServerUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null, like getPreviousServiceLevel.
     */
    @Override
    public ServiceLevel getNextServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null with no warning; setBoundMobile discards the phone it is given.
     */
    @Override
    public String getBoundMobile() {
        return null;
    }

    @Override
    public boolean isPremiumRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLocalDefaultBusinessNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning.
     */
    @Override
    public void setNoteIoVipEnabled(boolean value) {

    }

    /**
     * Empty body with no warning; isSuperVip stays false.
     */
    @Override
    public void setSuperVip(boolean value) {

    }

    @Override
    public int getBusinessId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getNoteSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUserNoteResourceCountMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false without logging.
     */
    @Override
    public boolean isSuperVip() {
        return false;
    }

    @Override
    public void setUserStoreUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body; getSuperVipChannel keeps returning null.
     */
    @Override
    public void setSuperVipChannel(SuperVipChannel userSettings) {

    }

    @Nullable
    @Override
    public String getNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPremiumGroupMember() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setGoogleDriveAccount(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocalDefaultNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSupportUrl(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Empty body with no warning; getDesktopUpsellResellDate still returns 0 and does log.
     */
    @Override
    public void setDesktopUpsellResellDate(long value) {

    }

    /**
     * Empty body with no warning; getLastEmailConfirm keeps returning 0.
     */
    @Override
    public void setLastEmailConfirm(long value) {

    }

    /**
     * Empty body with no warning; the value is not kept.
     */
    @Override
    public void setTimeVipSource(int value) {

    }

    @Override
    public boolean isBusinessOrPro() {
        return true;
    }

    /**
     * Null with no warning; setWorkspaceDashboardUrl drops its value and logs.
     */
    @Override
    public String getWorkspaceDashboardUrl() {
        return null;
    }

    /**
     * Empty body with no warning, whereas the two-argument overload logs.
     */
    @Override
    public void setOneClickPasswordNeeded(boolean value) {

    }

    @Nullable
    @Override
    public boolean isBusinessSsoNeeded() {
        return false;
    }

    /**
     * Empty body; getBoundMobile keeps returning null.
     */
    @Override
    public void setBoundMobile(UserPhone syncSettings) {

    }

    /**
     * Returns a new zero-length array rather than null, so a length check gives 0 and does not
     * throw.
     */
    @Override
    public byte[] getGcmSharedSecret() {
        return new byte[0];
    }

    /**
     * Null rather than an empty list, unlike getPresentMembershipList, so callers that iterate it
     * must check for null first.
     */
    @Override
    public List<String> getQuickNoteButtonConfiguration() {
        return null;
    }
}
