package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.AppPreferences.ValueEntry;
import com.evernote.ui.helper.SyncStatus;

import model.BusinessUserRole;
import app.image.ServiceLevel;
import app.image.SuperVipChannel;
import app.image.User;
import app.image.UserPhone;

import com.evernote.client.login.LoginInfo;

import java.util.List;

/**
 * Abstract interface for setting/getting properties related to an account
 *
 */
public abstract class AccountInfo2 {

    public static final int NO_TYPE = 0;

    /**
     * These key groups are shared by every instance. The array references are final but their
     * elements are not, so replacing an entry changes it for all accounts.
     */
    protected static final ValueEntry[] UPSELL_PREFS = new ValueEntry[]{
            new ValueEntry(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new ValueEntry(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new ValueEntry(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new ValueEntry(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new ValueEntry(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new ValueEntry(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new ValueEntry(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };

    protected static final ValueEntry[] COMMON_SYNC_PREFS = new ValueEntry[]{
            new ValueEntry(1, "SEARCH_INDEXED"),
            new ValueEntry(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new ValueEntry(3, "uploaded")
    };

    protected static final ValueEntry[] UI_SETTINGS_PREFS = new ValueEntry[]{
            new ValueEntry(5, "collapsed_stacks"),
            new ValueEntry(1, "HOME_ENABLE_PLACES_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_DALTETRO_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_SNOTE_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_MARKET_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_EXPLORE_ITEM"),
    };

    protected static final ValueEntry[] SYNC_STATE_PREFS = new ValueEntry[]{
            new ValueEntry(5, "SYNC_STATUS_MSG"),
            new ValueEntry(2, "SYNC_STATUS_PROGRESS"),
            new ValueEntry(2, "SYNC_STATUSE"),
            new ValueEntry(2, "SYNC_STATUS_FLAGS"),
            new ValueEntry(5, "SYNC_STATUS_NOTEBOOK"),
    };

    /**
     * The eleven entries follow the same order as the eleven parameters of setCounts.
     */
    protected static final ValueEntry[] COUNTS_PREFS = new ValueEntry[]{
            new ValueEntry(2, "NUMBER_OF_NOTES"),
            new ValueEntry(2, "NUMBER_OF_TAGS"),
            new ValueEntry(2, "NUMBER_OF_LINKED_TAGS"),
            new ValueEntry(2, "NUMBER_OF_NOTEBOOKS"),
            new ValueEntry(2, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new ValueEntry(2, "NUMBER_OF_PLACES"),
            new ValueEntry(2, "NUMBER_OF_SKITCHES"),
            new ValueEntry(2, "NUMBER_OF_BUSINESS_NOTES"),
            new ValueEntry(2, "UPDATED_BUSINESS_NOTES"),
            new ValueEntry(2, "NUMBER_OF_SHORTCUTS"),
            new ValueEntry(3, "LAST_UPDATED_BUSINESS_NOTES_TIME"),
    };

    /**
     * Nothing in this class assigns this field, so it stays null unless a subclass sets it.
     */
    protected LoginInfo cachedLoginInfo = null;

    /**
     * The account tied to this object
     */
    private Account2 account;

    /**
     * The ID of this account
     */
    protected final int accountId;

    /**
     * Constructor
     *
     * @param accountId
     */
    AccountInfo2(int accountId) {
        // The only constructor is package-private, so subclasses must be declared in
        // com.evernote.client. The ID cannot change after this, which keeps hashCode stable while
        // an instance sits in a hash set or map key.
        this.accountId = accountId;
    }

    /**
     * Set the account to which this AccountInfo2 belongs
     *
     * @param account
     */
    final void setAccount(@NonNull Account2 account) {
        // The field starts out null and getAccount returns whatever is stored here, so this must
        // run before the first getAccount call. It is final and package-private, so only classes
        // in this package can call it and no subclass can override it.
        this.account = account;
    }

    /**
     * AppAccountInfo classes can be compared by account ID only
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match rather than instanceof keeps equals symmetric when subclasses are
        // compared with each other.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountInfo2 that = (AccountInfo2) o;
        // Same as accountId == that.accountId. With the class check above, two instances are equal
        // only when they share both runtime class and account ID, so two different subclasses
        // holding one ID are never equal.
        return !(accountId != that.accountId);
    }

    /**
     * AppAccountInfo classes can be compared by account ID only
     * @return
     */
    @Override
    public int hashCode() {
        // Uses the ID directly, so equal objects always hash alike as equals requires; for
        // example, account ID 5 hashes to 5.
        return accountId;
    }

    /**
     * Get the account tied to this AccountInfo2 object
     *
     * @return
     */
    @NonNull
    public final Account2 getAccount() {
        // Returns null if setAccount has not yet run.
        return this.account;
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Uses the platform's separator rather than a fixed one.
        String newline = System.getProperty("line.separator");

        // The label is always AppAccountInfo, whatever the runtime subclass is.
        stringBuilder.append("AppAccountInfo")
                .append(" {")
                .append(newline);

        // For pairs (a,1) and (b,2) the output is four lines: "AppAccountInfo {", "  a=1", "
        // b=2", "}". An empty list leaves only the two brace lines. A null list from
        // getAccountInfoPairs throws NullPointerException here, and a null key or value prints as
        // the text null.
        for (Pair<String, String> pair : getAccountInfoPairs()) {
            stringBuilder.append("  ")
                    .append(pair.first)
                    .append("=")
                    .append(pair.second)
                    .append(newline);
        }

        stringBuilder.append("}");
        return stringBuilder.toString();
    }

	public abstract int getCount(String key);

	public abstract void setNoteStoreUrl(String key, boolean value);

	public abstract void setWebSocketUrl(String key, boolean value);

	public abstract boolean isBusinessAccount();

	public abstract void setSyncStatus(@NonNull SyncStatus syncStatus);

    public static void setProQuotaReachedDialogShown(final boolean value) {
        // Static and stored in the app-wide default preferences rather than in any one account's
        // preferences, so a single value covers every account. apply() updates the in-memory value
        // at once, writes to disk in the background and reports no failure.
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", value).apply();
    }

	public abstract void addPrefListener(SharedPreferences.OnSharedPreferenceChangeListener prefListener);

	public abstract void removePrefListener(SharedPreferences.OnSharedPreferenceChangeListener mPrefListener);

    public abstract int getBizVaultUserId();

    /** The name of the account's main preferences file ("<user id>.pref"). */
    public static String preferencesName(int userId) {
        return userId + ".pref";
    }

    /**
     * Get the account ID
     *
     * @return
     */
    public final int getAccountId() {
        return accountId;
    }

    /** The user id the account was created with (the same as the account ID). */
    public int getUserId() {
        return accountId;
    }

    public boolean isBusinessUser() {
        return isBusinessAccount();
    }

    /** The business's notebooks sync into this account (one account holds both personal and business items). */
    public boolean isBusinessSyncEnabled() {
        return canAccessBusiness();
    }

    /** A business account sends its notes to people outside the business only once the user confirms (MessageSender). */
    public boolean restrictsExternalRecipients() {
        return isBusinessAccount();
    }

    /** Any paid tier: Plus, Premium, Pro or a business account. */
    public boolean isPayingUser() {
        return isPlusOrHigher();
    }

    /** Paying users see no ads (the splash ad is skipped for them). */
    public boolean isAdFree() {
        return isPayingUser();
    }

    /** Promotions go to BASIC accounts only (as the tier selection display decides). */
    public boolean isEligibleForPromotion() {
        return getServiceLevel() == ServiceLevel.BASIC;
    }

    /**
     * Whether upgrades open the new (opaque) tier carousel, the one that offers Pro; the old one tops
     * out at Premium. Read from the account's preferences; on unless turned off there.
     */
    public boolean isNewTierCarouselEnabled() {
        return readFlag("new_tier_carousel_enabled", true);
    }

    /**
     * Premium is one step below the top like Plus (the new tier carousel offers Pro above it), so the choice
     * screens for note size and quota stay open for a Premium account as for a Plus one.
     */
    public boolean treatsPremiumLikePlus() {
        return isNewTierCarouselEnabled();
    }

    /**
     * A home-screen widget already works under this account: with several accounts on the device, the widget
     * dialog then speaks of a widget per account.
     */
    public boolean isAppWidgetNear() {
        java.util.Map<Integer, com.evernote.widget.BridgeNotification> widgets =
                com.evernote.widget.WidgetSettingsManager.getAllSettings(com.evernote.Evernote.getAppContext());
        for (com.evernote.widget.BridgeNotification widget : widgets.values()) {
            if (widget != null && widget.account != null && widget.account.getUserId() == getAccount().getUserId()) {
                return true;
            }
        }
        return false;
    }

    /** The deep (document) search paywall applies below PREMIUM, as the search result list shows it. */
    public boolean canShowDeepSearchPayWall() {
        return getServiceLevel().getValue() < ServiceLevel.PREMIUM.getValue();
    }

    /** A purchase by an account that already has Premium extends its period. */
    public boolean shouldExtend() {
        return isPremiumOrBetter();
    }

    /** True when the default notebook is a linked notebook (its guid then goes under LINKED_NOTEBOOK_GUID). */
    public boolean isDefaultNotebookLinked() {
        return getAccount().getNoteStoreProvider().isLinkedNotebook(getDefaultNotebookGuid());
    }

    /** Keeps the login channels that the service sends with the user at each sync. */
    public void setSyncSettings(String loginChannels) {
        getSharedPreferences().edit().putString("login_channels", loginChannels).apply();
    }

    /** Whether the account edits notes in the real-time rich-text editor (the RTE_SYNC_V2 feature). */
    public boolean supportsRte() {
        return com.evernote.util.AccountUtils.features()
                .checkFeatureAccess(com.evernote.util.FeatureGate.FeatureType.RTE_SYNC_V2, getAccount());
    }

    /** A business account: its purchases are made by the business, so the personal wallet is not fetched. */
    public boolean isRestrictedUser() {
        return isBusinessAccount();
    }

    /**
     * A paid membership (Plus or higher) is open and the account has not run out; the ever_mind
     * gift is offered only then.
     */
    public boolean isMembershipActive() {
        return isPlusOrHigher() && !isAccountExpired();
    }

    /** No higher tier can be bought for the account (the top of the tiers that canUpgrade offers). */
    public boolean isHighestLevel() {
        return !canUpgrade();
    }

    /** Days before the account's end (VALID_UNTIL) from which it counts as soon to expire. */
    private static final int SOON_TO_EXPIRE_DAYS = 8;

    /** The account ends (getValidUntil) within SOON_TO_EXPIRE_DAYS days and has not ended yet. */
    public boolean isSoonToExpired() {
        long left = getValidUntil() - System.currentTimeMillis();
        return left >= 0 && left <= java.util.concurrent.TimeUnit.DAYS.toMillis(SOON_TO_EXPIRE_DAYS);
    }

    /**
     * The paid subscription ends (getSubscriptionExpirationDate) within SOON_TO_EXPIRE_DAYS days and
     * has not ended yet; a recurring one renews and does not count.
     */
    public boolean isPremiumSoonToExpired() {
        long end = getSubscriptionExpirationDate();
        if (!isPayingUser() || isPremiumRecurring() || end <= 0) {
            return false;
        }
        long left = end - System.currentTimeMillis();
        return left >= 0 && left <= java.util.concurrent.TimeUnit.DAYS.toMillis(SOON_TO_EXPIRE_DAYS);
    }

    /**
     * The account's paid Premium functions are in effect (Premium or better, not run out); a task
     * given a due time with a time of day then gets a reminder at that time.
     */
    public boolean hasEffectivePaidPremiumFunc() {
        return isPremiumOrBetter() && !isAccountExpired();
    }

    /** The task setting that hides the reminder and note rows of a task. */
    public boolean isTaskFeatureHidden() {
        return readFlag("task_features_hidden", false);
    }

    /** Reminders are turned off for the account (its home screen then drops the reminder entrance once expired). */
    public boolean isReminderDisabled() {
        return readFlag("reminders_disabled", false);
    }

    /** Whether the new-note menu offers the OCR (text from a photo) entry; on unless turned off. */
    public boolean isOcrEnabled() {
        return readFlag("ocr_enabled", true);
    }

    /** Whether the card offering to clip a copied link may show; on unless turned off. */
    public boolean isClipperReminderEnabled() {
        return readFlag("clipper_reminder_enabled", true);
    }

    /**
     * A flag kept in the account's preferences; the default where the account keeps none (the
     * no-op account of a signed-out app).
     */
    private boolean readFlag(String key, boolean defValue) {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    /** Whether a note offers the AI auto summary entry; on unless turned off. */
    public boolean isAutoSummaryEnabled() {
        return readFlag("auto_summary_enabled", true);
    }

    /** Whether a note's share menu offers its copy options; on unless turned off. */
    public boolean isCopyEnabled() {
        return readFlag("copy_enabled", true);
    }

    /** The user opted out of promotions (no promotion banner is fetched for the account). */
    public boolean isPromotionOptedOut() {
        return readFlag("promotion_opted_out", false);
    }

    /** Whether the account gets perk cards; on unless turned off. */
    public boolean isPerkCardEnabled() {
        return readFlag("perk_card_enabled", true);
    }

    /** The notebook stacks left expanded in the notebook list, each followed by ",;,"; null when none is stored. */
    @Nullable
    public String getExpandedStacks() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getString("expanded_stacks", null) : null;
    }

    public void setExpandedStacks(String stacks) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putString("expanded_stacks", stacks).apply();
        }
    }

    /** The account may use the AI scenes: its AI level is above BASIC. */
    public boolean hasAiScenesAccess() {
        return getAiLevel().getValue() > ServiceLevel.BASIC.getValue();
    }

    /** Pro rights held without the PRO level: a super VIP carries them. */
    public boolean hasProPrivilege() {
        return isSuperVip();
    }

    /** Premium rights held without the PREMIUM level: through a premium group, as member or owner. */
    public boolean hasPremiumPrivilege() {
        return isPremiumGroupMember() || isPremiumGroupOwner();
    }

    /** Paid rights of an add-on level: the peanuts or the AI level above BASIC. */
    public boolean hasExtraPrivilege() {
        return getPeanutsLevel().getValue() > ServiceLevel.BASIC.getValue()
                || getAiLevel().getValue() > ServiceLevel.BASIC.getValue();
    }

    /** Offline notebooks come with Plus and every tier above it. */
    public boolean canUseOfflineNotebooks() {
        return isPlusOrHigher();
    }

    /** PDF annotation and search in documents come with Premium and every tier above it. */
    public boolean canUsePdfFeatures() {
        return isPremiumOrBetter();
    }

    /** Whether the account syncs with the service; on unless turned off. */
    public boolean isSyncEnabled() {
        return readFlag("sync_enabled", true);
    }

    /** Whether the service granted the account Context (related content) outside the paid tiers. */
    public boolean hasContextAccess() {
        return readFlag("context_access", false);
    }

    /** Whether the service granted the account business card scanning outside the paid tiers. */
    public boolean hasBusinessCardAccess() {
        return readFlag("business_card_access", false);
    }

    /** Business card scanning stays held back by the paid tiers until the service lifts the restriction. */
    public boolean isBusinessCardRestricted() {
        return readFlag("business_card_restricted", true);
    }

    /**
     * Co-spaces (VelviTra notebooks) are a China-service feature that business accounts cannot join
     * (VelviTraManager.applyForSpaceAccess refuses both), so sync asks for them only for the others.
     */
    public boolean isVelviTraEnabled() {
        return isChinaAccount() && !isBusinessAccount();
    }

    /** Promos are counted in points (getAvailablePoints) on the China service, in months elsewhere. */
    public boolean usesPromoPoints() {
        return isChinaAccount();
    }

    /** The service's marketing promotions (GoldFish, at the bootstrap marketing URL) serve China accounts. */
    public boolean isMarketingEnabled() {
        return isChinaAccount();
    }

    /**
     * The desktop app may be promoted to the account: a personal account that has not opted out of promotions
     * (a business installs its own clients).
     */
    public boolean canUpsellDesktop() {
        return !isBusinessAccount() && !isPromotionOptedOut();
    }

    /** The settings header shows the account's pricing tier: personal accounts only (a business sets its own). */
    public boolean showsPricingTier() {
        return !isBusinessAccount();
    }

    /**
     * The account's feature flag; on for new accounts. The database upgrade to version 73 turns it
     * off for existing accounts unless it is locked.
     */
    public boolean isFlagEnabled() {
        return readFlag("account_flag_enabled", true);
    }

    public void setFlagEnabled(boolean enabled) {
        writeFlag("account_flag_enabled", enabled);
    }

    /** The flag is locked: upgrades keep its value. */
    public boolean isFlagLocked() {
        return readFlag("account_flag_locked", false);
    }

    /** Set once the snippets table was made in the account's database. */
    public void setSnippetsTableCreated(boolean created) {
        writeFlag("snippets_table_created", created);
    }

    /** The time of the last shortcuts sync; -1 makes the next sync fetch every shortcut again. */
    public void setShortcutsSyncTime(long time) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putLong("shortcuts_sync_time", time).apply();
        }
    }

    /** The user whose access to the business's own notebook was revoked (ResourceProvider.revokeLinkedNotebook). */
    public void setRevokeUserId(int userId) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putInt("revoke_user_id", userId).apply();
        }
    }

    /** 0 when no revoke was recorded. */
    public int getRevokeUserId() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getInt("revoke_user_id", 0) : 0;
    }

    /** The notebook a note was last put into (a note sent by another app, a notebook marked for sync). */
    public void setRecentNotebook(String guid, boolean linked) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putString("recent_notebook_guid", guid).putBoolean("recent_notebook_linked", linked).apply();
        }
    }

    /** A personal notebook as the recent one. */
    public void setRecentNotebookGuid(String guid) {
        setRecentNotebook(guid, false);
    }

    /** The recent notebook's guid, or null when none was recorded. */
    public String getRecentNotebookGuid() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getString("recent_notebook_guid", null) : null;
    }

    public boolean isRecentNotebookLinked() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null && prefs.getBoolean("recent_notebook_linked", false);
    }

    /** Shortcuts were added or removed here and wait to be sent with the next sync. */
    public void setShortcutsDirty(boolean dirty) {
        writeFlag("shortcuts_dirty", dirty);
    }

    public boolean isShortcutsDirty() {
        return readFlag("shortcuts_dirty", false);
    }

    /** The update count of the shortcuts at the last sync; 0 starts their sync over. */
    public void setShortcutsUsn(int usn) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putInt("shortcuts_usn", usn).apply();
        }
    }

    /** When the last desktop upsell email was sent (ms), 0 if never. */
    public long getLastUpsellEmailTime() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getLong("last_upsell_email_time", 0L) : 0L;
    }

    public void setLastUpsellEmailTime(long time) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putLong("last_upsell_email_time", time).apply();
        }
    }

    /** Why the service signed the account out (for example "clientOutdated"), empty when none. */
    @NonNull
    public String getSignOutReason() {
        SharedPreferences prefs = getSharedPreferences();
        String reason = prefs != null ? prefs.getString("sign_out_reason", "") : "";
        return reason != null ? reason : "";
    }

    public void setSignOutReason(String reason) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putString("sign_out_reason", reason).apply();
        }
    }

    /** Drops the values held in memory for the account (its login info), so they are read again. */
    public void clearCachedData() {
        cachedLoginInfo = null;
    }

    private void writeFlag(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Purchases of a China account go through the tier carousel (its own payment channels), not
     * the store's billing flow.
     */
    public boolean shouldRedirectPurchase() {
        return isChinaAccount();
    }

    /** Whole days since the account was created (getAccountCreatedDate); -1 when no creation date is stored. */
    public int getAccountAge() {
        long created = getAccountCreatedDate();
        if (created <= 0) {
            return -1;
        }
        return (int) java.util.concurrent.TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - created);
    }

    /** The payment method of the account's subscription (for example "ALIPAY"), null when none is stored. */
    @Nullable
    public String getPayMethod() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getString("pay_method", null) : null;
    }

    /** Set once the account's auth state was refreshed after the upgrade that introduced it. */
    public boolean isAuthStateChecked() {
        return readFlag("auth_state_checked", false);
    }

    public void setAuthStateChecked(boolean checked) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("auth_state_checked", checked).apply();
        }
    }

    /**
     * The guid sent as LINKED_NOTEBOOK_GUID with a new note: the default notebook's guid when that
     * notebook is a linked one, else null.
     */
    @Nullable
    public String getLinkedNotebookGuid() {
        return isDefaultNotebookLinked() ? getDefaultNotebookGuid() : null;
    }

    /**
     * The domain of the service's static pages: the service host without its first label
     * ("app.yinxiang.com" gives "yinxiang.com"); a host of two labels is taken whole.
     */
    @Nullable
    public String getStaticDomain() {
        String host = getServiceHost();
        if (host == null) {
            return null;
        }
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        int dot = host.indexOf('.');
        return dot >= 0 && host.indexOf('.', dot + 1) >= 0 ? host.substring(dot + 1) : host;
    }

    /** The salt added to a phone number before it is digested for the bind-SMS request. */
    @NonNull
    public String getRecipientSalt() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getString("recipient_salt", "") : "";
    }

    /** The size limit data (source) the task service returned for the user. */
    @Nullable
    public String getUpdateSizeLimitData() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getString("time_size_limit_data", null) : null;
    }

    public void setUpdateSizeLimitData(@Nullable String data) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putString("time_size_limit_data", data).apply();
        }
    }

    /*
     * The stored counts under the names of Evernote.computeAndSaveCounts; each reads the value that
     * its argument of setCounts (same position) writes.
     */
    public int getNoteCount() {
        return getNumberOfNotes();
    }

    public int getPlaceCount() {
        return getNumberOfPlaces();
    }

    public int getTagCount() {
        return getNumberOfTags();
    }

    public int getBusinessNotebookCount() {
        return getNumberOfLinkedTags();
    }

    /** The most business notebooks the account may have: business notebooks are linked ones. */
    public int getBusinessNotebookLimit() {
        return getUserLinkedNotebookMax();
    }

    public int getNotebookCount() {
        return getNumberOfNotebooks();
    }

    public int getTotalNoteCount() {
        return getNumberOfLinkedNotebooks();
    }

    public int getShortcutCount() {
        return getNumberOfShortcuts();
    }

    /** The product of the account's last purchase (its SKU). */
    public String getPaymentInfoKey() {
        return getCurrentSku();
    }

    /** The key of the upgrade the last purchase unlocked. */
    public String getPaymentInfoValue() {
        return getUpgradeKey();
    }

    /** The account is valid no longer (VALID_UNTIL has passed). */
    /**
     * True once the account's preferences have come from the service (a preferences USN is
     * stored): a default notebook chosen here then goes back to the service by sync.
     */
    public boolean isDefaultNotebookSyncedRemotely() {
        return getPreferencesUsn() >= 0;
    }

    /**
     * True for an account made by the landing screen's one-click registration (it recorded the
     * creation date then).
     */
    public boolean isFromLanding() {
        return getSharedPreferences().getLong("ONE_CLICK_ACCOUNT_CREATION_DATE", 0L) > 0L;
    }

    /** Records when the user last chose the preferred business notebook. */
    public void setPreferredBusinessNotebookSetTime(long time) {
        getSharedPreferences().edit().putLong("preferred_business_nb_set_time", time).apply();
    }

    /** True when the account talks to a service URL other than the one the bootstrap chose. */
    public boolean hasCustomServiceUrl() {
        String serviceUrl = getServiceUrl();
        return !TextUtils.isEmpty(serviceUrl) && !serviceUrl.equals(BootstrapConfig.getInstance().getServiceUrl());
    }

    /** The line shown under the user's name once the account has expired: which subscription ended. */
    public String getDescription() {
        Context context = Evernote.getAppContext();
        ServiceLevel level = getServiceLevel();
        if (level == ServiceLevel.PLUS) {
            return context.getString(com.obnevio.R.string.your_plus_subscription_has_expired);
        } else if (level == ServiceLevel.PREMIUM) {
            return context.getString(com.obnevio.R.string.your_premium_subscription_has_expired);
        }
        return context.getString(com.obnevio.R.string.your_pro_subscription_has_expired);
    }

    public boolean isAccountExpired() {
        return getValidUntil() < System.currentTimeMillis();
    }

    /** A business account whose business subscription has ended. */
    public boolean isBusinessExpired() {
        long expired = getAccountExpiredTime();
        return isBusinessAccount() && expired > 0 && expired < System.currentTimeMillis();
    }

    /** When the last successful sync finished (ms; SyncService records it), -1 before the first one. */
    public long getLastSyncTime() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getLong("LAST_SYNC_TIME", -1L) : -1L;
    }

    public void setLastSyncTime(long time) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putLong("LAST_SYNC_TIME", time).apply();
        }
    }

    /** When MessageSyncService last stored a message event id. */
    public void setLastMessageSyncTime(long time) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putLong("LAST_MESSAGE_SYNC_TIME", time).apply();
        }
    }

    /** The second way to sign the account in again when its token is gone: its stored password. */
    public String getSecondaryToken() {
        return getPassword();
    }

    // The same members under the names the rest of the program calls them by.

    public String serviceUrl() {
        return getServiceUrl();
    }

    public String authToken() {
        return getAuthToken();
    }

    public int userId() {
        return getUserId();
    }

    public ServiceLevel serviceLevel() {
        return getServiceLevel();
    }

    /** The service level as the tracker's event category names it: "business" for a business user, else the level in lower case. */
    public String getTrackingServiceLevel() {
        if (isServiceLevelBusiness()) {
            return "business";
        }
        ServiceLevel level = getServiceLevel();
        return level == null ? "basic" : level.name().toLowerCase(java.util.Locale.US);
    }

    public String getDefaultNotebookGuid() {
        return getDefaultNotebook();
    }

    public String defaultNotebookGuid() {
        return getDefaultNotebook();
    }

    public String getDefaultBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    public String getBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    public String getBusinessDefaultNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    public long getMaxNoteSize() {
        return getNoteSizeMax();
    }

    /** True once the service has set a note size limit (an unset one reads as Long.MAX_VALUE). */
    public boolean isMaxNoteSizeEnabled() {
        return getNoteSizeMax() != Long.MAX_VALUE;
    }

    public long getMaxResourceSize() {
        return getResourceSizeMax();
    }

    public String getDbPath() {
        return getLastDbFilePath();
    }

    public void setDbPath(String path) {
        setLastDbFilePath(path);
    }

    public void setDbFilePath(String path) {
        setLastDbFilePath(path);
    }

    public String getPhoneNumber() {
        return getBoundMobile();
    }

    /** A mobile number is bound to the account. */
    public boolean isBindMobile() {
        return !TextUtils.isEmpty(getBoundMobile());
    }

    public String getFullName() {
        return getUserDisplayName();
    }

    public void setName(String name, boolean applyChanges) {
        setDisplayUsername(name, applyChanges);
    }

    public String getUtilityUrl() {
        return getUtilityApiUrl();
    }

    public void setUtilityUrl(String url, boolean applyChanges) {
        setUtilityApiUrl(url, applyChanges);
    }

    public void setUserWebSocketUrl(String url, boolean applyChanges) {
        setWebSocketUrl(url, applyChanges);
    }

    public String getCommunicationEngineUrl() {
        return getCommEngineUrl();
    }

    public void setCommunicationEngineUrl(String url, boolean applyChanges) {
        setCommEngineUrl(url, applyChanges);
    }

    public void saveChanges() {
        applyPendingChanges();
    }

    public void save() {
        applyPendingChanges();
    }

    public void initialize(Context context) {
        clean(context);
    }

    /** When the user record was last read from the service; 0 once it was marked stale. */
    public long getLastUserRefreshTime() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null ? prefs.getLong("last_user_refresh_time", 0L) : 0L;
    }

    /**
     * Whether the user record must be read again from the service before the account is handed on
     * (the editor's setup reads its shard, service level and business state): for an account with a
     * token, when the record was marked stale (setLastUserRefreshTime(0)) or its shard is unknown.
     */
    public boolean shouldPrepare() {
        return !TextUtils.isEmpty(getAuthToken())
                && (getLastUserRefreshTime() == 0L || TextUtils.isEmpty(getShardId()));
    }

    public void setListViewState(@NonNull SyncStatus syncStatus) {
        setSyncStatus(syncStatus);
    }

    public void updateSyncStatus(@NonNull SyncStatus syncStatus) {
        setSyncStatus(syncStatus);
    }

    public void setBootstrapProfileUpdateVersion(int version, boolean applyChanges) {
        setProfileUpdateVersion(version, applyChanges);
    }

    public void setBootstrapProfileName(String name, boolean applyChanges) {
        setProfileName(name, applyChanges);
    }

    /** The bootstrap server the account signed in through (read back by getServerUrl/getServerPort). */
    public void setBootstrapServer(String url, int port, boolean applyChanges) {
        getSharedPreferences().edit().putString("BootstrapServerUrl", url).putInt("BootstrapServerPort", port).apply();
    }

    public void setPremiumPeriod(long start, long stop, boolean applyChanges) {
        setPremiumDates(start, stop, applyChanges);
    }

    public void setPremiumUpgradeTime(long time, boolean applyChanges) {
        setPremiumUpgradeMs(time, applyChanges);
    }

    public abstract String getAuthToken();

    /**
     * Must not be called on the main thread. The throws Exception clause makes every caller handle
     * any checked exception.
     */
    @WorkerThread
    public abstract long getCurrentStorageUsed() throws Exception;

    public abstract boolean canUpgrade();

    public abstract SuperVipChannel getSuperVipChannel();

    public abstract void setSuperVipChannel(SuperVipChannel superVipChannel);

    public abstract int getLastAccountState();

    @Deprecated
    public abstract void setEncryptedPassword(String str);

    public abstract void setNoteStoreUrl(final String text);

    public abstract void setGoogleDriveAccount(final String text);

    /**
     * @param syncSettings
     */
    public abstract void setBoundMobile(UserPhone syncSettings);

    public abstract byte[] getGcmSharedSecret();

    public abstract void setGcmSharedSecret(final byte[] uc);

    public abstract void setUserStoreUrl(String value);

    public abstract String getUserStoreUrl();

    public abstract void setUtilityApiUrl(final String str);

    /**
     * Marked Nullable, so callers must check the result before use.
     */
    @Nullable
    public abstract String getWebSocketUrl();

    public abstract long getLastServerAccountInfoTimestamp();

    public abstract void setDesktopInstallEmailSent(final long value);

    public abstract void setAccountCreatedDate(long value, boolean flag);

    public abstract void setDesktopUpsellResellDate(final long value);

    public abstract int getUserNotebookMax();

    public abstract long getLastUpdatedBusinessNotesTime();

    public abstract int getNumberOfLinkedNotebooks();

    public abstract String getUtilityApiUrl();

    public abstract boolean hasCommEngineUrl();

    public abstract void setNextPaymentDueOfSuperVip(final long qj);

    public abstract void setUtilityApiUrl(final String str, boolean value);


    public abstract void clearTspSetup();

    public abstract String getWebPrefixUrl();

    public abstract int getBusinessRole();

    public abstract String getBizNoteStoreUrl();

    public abstract String getCommEngineUrl();

    public abstract boolean isUserBusinessId(int value);

    public abstract void setDesktopUpsellCheckDone(boolean flag);

    public abstract void setPremiumExpiration(long ts, boolean flag);

    public abstract void clearAuthToken();

    public abstract long getAccountExpiredTime();

    public abstract int getNumberOfLinkedTags();

    public abstract boolean isTspSetupStarted();

    public abstract void setDisplayUsername(String sstate);

    public abstract void setLastEmailConfirm(final long ts);

    public abstract void setTimeVipSource(final int sf);

    public abstract String getGoogleDriveAccount();

    public abstract int getNumberOfNotebooks();

    @NonNull
    public abstract String getSupportUrl();

    /** Whether the service named a help site of its own for this account (bootstrap's support URL). */
    public abstract boolean useCustomHelpUrl();

    public abstract boolean isServiceLevelBusiness();

    public abstract void setWebPrefixUrl(final String string, boolean flag);

    public abstract void setLastAccountState(final int cs, boolean flag);

    public abstract void setNoteSharingEnabled(final boolean flag, boolean state);

    public abstract int getNumberOfNotes();

    public abstract int getNumberOfPlaces();

    public abstract long getAccountCreatedDate();

    public abstract boolean isBusinessOrPro();

    public abstract void setUploaded(final long ts);

    public abstract void setEmailVerified(final boolean flag, boolean flag2);

    public abstract void setUpdatedBusinessNotes(final int cs);

    public abstract String getMessageStoreUrl();

    public abstract int getNumberOfShortcuts();

    public abstract String getTimezone();

    public abstract boolean isEmailAvailable();

    public abstract void setEmailVerified(final boolean flag);

    public abstract void setNoteSizeMax(final long ts, boolean flag);

    public abstract void setUploadLimitEnd(final long ts, boolean flag);

    @NonNull
    public abstract String getCardscanUrl();

    public abstract String getBusinessUserEmail();

    public abstract String getUsername();

    /** Whether the account has a user name, not only a display name. */
    public boolean hasUsername() {
        return !TextUtils.isEmpty(getUsername());
    }

    public abstract boolean hasBusinessIdOnly();

    public abstract void setNotebookSharingEnabled(boolean flag, boolean flag2);

    public abstract void setReminderEmailDigests(boolean flag, boolean flag2);

    public abstract void setUploadLimit(final long ts, boolean flag);

    public abstract long getShortcutsLastLocalUpdatedTime();

    public abstract String getBizWebApiPrefix();

    public abstract boolean isPlus();

    public abstract boolean updateEmailConfirmation(User my, boolean length);

    public abstract void setUploadPercentage(final int value);

    public abstract String getOneClickSetPasswordUrl();

    public abstract long getSnoteUploadBlockedUntil(String key);

    public abstract String getCollapsedStacks();

    public abstract boolean isPlusOrHigher();

    public abstract void setFacebookEnabled(final boolean flag, boolean flag2);

    public abstract void setCommEngineUrl(final String string, boolean flag);

    public abstract void setUserNoteResourceCountMax(final int value, boolean flag);

    public abstract int getNumberOfTags();

    public abstract String getWebUiUrl();

    public abstract String getWorkspaceDashboardUrl();

    public abstract boolean isPremium();

    public abstract void setDefaultNotebook(final String fn, boolean flag);

    public abstract void setNumberOfShortcuts(final int sl);

    public abstract void setSnoteUploadBlockedUntil(final long ts);

    public abstract String getPassword();

    public abstract long getBizUploadedSize();

    public abstract boolean isPremiumOrBetter();

    public abstract boolean isPremiumStatusNone();

    public abstract void setStorageKeyValue(final long ts);

    public abstract void clearEncryptedPassword();

    public abstract String getZyNotebookGuid();

    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isPro();

    public abstract boolean matchesUserServiceLevel(String key);

    /**
     * All eleven parameters are int, so swapping two arguments still compiles. The order matches
     * the COUNTS_PREFS entries one for one.
     */
    public abstract void setCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount, int linkedNotebookCount, int placeCount, int daltetroCount, int businessNotesCount, int haveBusinessNotesCount, int shortcutCount, int lastBusinessNotesTime);

    public abstract void setOneClickSetPasswordUrl(String string);

    public abstract void setUploadPercentage(final int value, boolean flag);

    public abstract String getCurrentSku();

    public abstract long getLastUsnChange();

    public abstract boolean isPremiumAmazonRecurring();

    public abstract void resetUsnState();

    public abstract void setEverTimeVipEnabled(final boolean forceRegisterNfc);

    public abstract void setTaskLastSyncTime(final long lastCreatedContactTimeStamp);

    public abstract void setShardId(final String gcmSenderId, boolean flag);

    public abstract String getDefaultBusinessCardNotebook();

    public abstract String getDefaultBusinessNotebook();

    public abstract boolean isBusinessSsoDone();

    public abstract void setBusinessSsoDone(final boolean destBusinessLevel);

    public abstract void setSnoteUploadBlockedUntil(final String key, final long value);

    public abstract void setEmailAvailable(final boolean objects);

    public abstract String getEffectiveDefaultNotebook();

    public abstract int getUserDevicesUsed();

    public abstract boolean isBusinessSsoNeeded();

    public abstract void setAiLevel(final ServiceLevel sl);

    public abstract void setGiftSubscriptionsEnabled(boolean flag, final boolean save);

    public abstract void setShortcutsLastLocalUpdatedTime(final long intValue);

    public abstract void setMarketingUrl(final String string, boolean flag);

    public abstract long getSnoteUploadBlockedUntil();

    /**
     * May return null, so callers must handle a missing preferences object.
     */
    @Nullable
    public abstract SharedPreferences getSharedPreferences();

    /**
     * The account's state of notes the sync could not upload, kept in its preferences: 1 while
     * such notes exist (the screens then show the unsynced-notes banner); unset until recorded.
     */
    public AppPrefs.IntPref unsyncedNotesState() {
        return new AppPrefs.IntPref("unsyncedNotesState", 0, this::getSharedPreferences);
    }

    public abstract boolean isChinaAccount();

    public abstract void setMaintenanceTask(@NonNull MaintenanceTask maintenanceTask);

    public abstract void setPeanutsLevel(final ServiceLevel serviceLevel);

    public abstract void setUserId(final int value, boolean flag);

    public abstract long getStorageKeyValue();

    public abstract String getPhotoUrl();

    public abstract boolean isCtdidBound();

    public abstract void setPhotoLastUpdated(final long locked, boolean flag);

    public abstract void setGcmRegistrationId(String noteFilter, int value);

    public abstract void setPremiumUpgradeMs(final long syncState, boolean flag);

    public abstract void setUserLinkedNotebookMax(final int deletionState, boolean flag);

    public abstract String getDefaultNotebook();

    public abstract long getPhotoLastUpdated();

    public abstract boolean isDbCreated();

    public abstract void setAuthFailureMsg(final String tips);

    public abstract void setAuthToken(final String mAppToken);

    public abstract void setLastDbFilePath(final String destFile, boolean flag);

    public abstract void setUserMailLimitDaily(final int value, boolean flag);

    public abstract long getDesktopInstallEmailSent();

    public abstract int getPreferencesUsn();

    public abstract boolean isDesktopUpsellCheckDone();

    public abstract void setGcmRegIdSentToServer(final String from);

    public abstract void setPreferencesUsn(final int mSyncRetryTimerSec);

    public abstract String getCommerceService();

    public abstract long getDesktopUpsellResellDate();

    public abstract boolean isEmailVerified();

    public abstract void setEmailGateway(final String string, boolean flag);

    public abstract void setHasWorkChats(final boolean flag, boolean flag2);

    public abstract void setPreferencesUsn(final int value, boolean flag);

    public abstract void setUserNotebook(final String string);

    public abstract boolean isEverMindVipEnabled();

    public abstract long getLastEmailConfirm();

    public abstract boolean isBusinessIdFour();

    public abstract void setAvailablePoints(final int value, boolean flag);

    public abstract void setPremiumStatus(final String string);

    public abstract void setEmail(final String string, boolean flag);

    public abstract void setUserNotebookMax(final int value, boolean flag);

    public abstract boolean isEverTimeVipEnabled();

    public abstract boolean isExistingUser();

    public abstract void setProfileUpdateVersion(final int value, boolean flag);

    public abstract void setHasWorkChats(final boolean flag);

    public abstract void setLastUpdatedBusinessNotesTime(final long value);

    public abstract void setOneClickPasswordNeeded(final boolean flag);

    public abstract String getGcmRegistrationId(int index);

    public abstract ServiceLevel getPreviousServiceLevel();

    protected abstract void setEvernoteEmail(final String string, boolean flag);

    public abstract void setOneClickPasswordNeeded(final boolean flag, boolean flag2);

    public abstract void setUserPremiumStatus(final int value, boolean flag);

    public abstract void setDbCreated(final boolean flag, boolean flag2);

    public static enum MaintenanceTask {

        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        /**
         * This string is what getPrefString returns, not name(). Five constants use lower-case
         * strings that differ from their names, so the two are not interchangeable. Changing a
         * string here changes what is reported for that task even though the constant keeps its
         * name.
         */
        final String prefString;

        MaintenanceTask(String prefString) {
            this.prefString = prefString;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    public abstract void clearMaintenanceTask(@NonNull MaintenanceTask maintenanceTask);

    public abstract boolean isMaintenanceTaskDone(@NonNull MaintenanceTask maintenanceTask);

    public abstract boolean isPremiumGroupMember();

    public abstract void setServerUrl(final String a, final int b, boolean flag);

    public abstract void setBizNoteStoreUrl(final String mAccountingOrderBy);

    public abstract void setTimezone(final String s);

    public abstract List<String> getPresentMembershipList();

    public abstract String getDisplayName();

    public abstract void setLastUserObjectSyncTime(final long mPinLockLastSync);

    public abstract String getEmailGateway();

    public abstract boolean isReminderEmailDigests();

    public abstract List<String> getQuickNoteButtonConfiguration();

    public abstract boolean isPremiumGroupOwner();

    public abstract void setBusinessSsoNeeded(final boolean  c);

    public abstract void setDbCreated(final boolean mUseSSL);

    public abstract void setPremiumDates(final long l, final long ls);

    public abstract void setResourceSizeMax(final long value, boolean flag);

    public abstract String getGcmRegIdSentToServer();

    public abstract long getPremiumStop();

    public abstract boolean hasShortcutsLocalUpdate();

    public abstract void setBusinessId(final int a);

    public abstract void setSearchIndexed(final boolean b2);

    public abstract void setPremiumDates(final long l1, final long l2, boolean flag);

    public abstract void setPrivilege(final int i, boolean flag);

    public abstract boolean isExploreItemEnabled();

    public abstract boolean canAccessBusiness();

    public abstract boolean hasWorkChats();

    public abstract void setBusinessId(final int i, boolean flag);

    public abstract boolean hasDisplayUsername();

    public abstract void setSearchIndexingInProgress(final boolean l);

    public abstract void setLastPurchaseCompleted(final long e, boolean flag);

    public abstract void setBizShardId(String c);

    public abstract boolean canPurchaseUpgrade();

    public abstract String getServiceHost();

    @NonNull
    public abstract ServiceLevel getPeanutsLevel();

    public abstract boolean isNoteSharingEnabled();

    public abstract void setDisplayUsername(String username, final boolean email);

    public abstract void setGnomeActive(final boolean b2, boolean b3);

    public abstract void setPresentMembershipList(final List<String> tags);

    public abstract void setPhotoUrl(final String ss, boolean unity_enabled);

    public abstract boolean canPurchasePlus();

    public abstract boolean isAutoIncentive();

    public abstract int getUserPremiumStatus();

    public abstract boolean isNotebookSharingEnabled();

    public abstract void setBizWebApiPrefix(String gr);

    public abstract void setGnomeWarmingPeriod(boolean flag, boolean flag2);

    public abstract void setPreviousServiceLevel(final ServiceLevel sl, boolean gd);

    public abstract void setZyNotebookGuid(final String mActivityResultRequestCode);

    public abstract boolean canPurchasePremium();

    public abstract boolean isCollectionVipEnabled();

    public abstract String getIncentiveName();

    public abstract boolean isUploadOver50();

    public abstract void setBizUploadedSize(final long number);

    public abstract void setPremiumGroupMember(final boolean b4, boolean flag);

    public abstract void setAuthToken(final String string, boolean overwrite);

    public abstract boolean canPurchasePro();

    public abstract int getServiceLevelColor();

    public abstract String getUpgradeKey();

    public abstract boolean isUploadOver75();

    public abstract void setBusinessRole(BusinessUserRole attachment);

    public abstract void setPremiumGroupOwner(final boolean b4, boolean flag);

    public abstract void setQuickNoteButtonConfiguration(final List<String> expungedNotebookGuids);

    public abstract void setCommerceService(final String string, boolean flag);

    public abstract boolean isDesktopUpsellCheckActive();

    public abstract String getServiceUrl();

    public abstract long getPremiumUpgradeMs();

    public abstract boolean isUploadOver95();

    public abstract void setLastDbFilePathAndCommit(final String nh);

    public abstract void setPremiumRecurring(final boolean flag, boolean isMasterNode);

    public abstract void setReferAFriendUpsellTimes(final int i);

    public abstract void setBusinessName(final String h,boolean flag);

    public abstract long getResourceSizeMax();

    public abstract String getLastDbFilePath();

    public abstract boolean hasOneClickSetPasswordUrl();

    public abstract void setOneClickAccountCreationDate(final long mShareDate);

    public abstract void setShortcutsCollapsed(final boolean autofill);

    /**
     * When called with no arguments, values is an empty array, not null. A caller that passes an
     * explicit null array gets null.
     */
    public abstract void addDismissedNotebookReminderDialogs(String... values);

    public abstract void setLastUsnChange(final long de);

    public abstract void setTspSetupStarted();

    public abstract long getSetupInProgressTime();

    public abstract long getLastPurchaseCompleted();

    public abstract boolean isNoteHistoryEnabled();

    public abstract void setTimezone(final String s, boolean flag);

    public abstract void setCtdidBound(final boolean state);

    public abstract void setLastServerAccountInfoTimestamp(final long lastSuccessfulFullSyncTime, boolean flag);

    public abstract void setCollapsedStacks(final String btc);

    public abstract long getSubscriptionExpirationDate();

    public abstract long getLastUserObjectSyncTime();

    public abstract boolean isPremiumPaypalRecurring();

    public abstract void setBizVaultUserId(final int cs);

    public abstract void setAutoIncentive(final boolean mAutoCompleteOn);

    public abstract void setUserStoreUrl(final String userEmail,boolean flag);

    public abstract void setProfileName(final String realName,boolean flag);

    public abstract void setAddedShortcut();

    public abstract boolean isNoteIoVipEnabled();

    public abstract boolean isPremiumRecurringActive();

    public abstract void setDefaultBusinessCardNotebook(final String string);

    public abstract void setCanPurchasePlus(final boolean b4, boolean mDoNotSendToChat);

    public abstract void setServiceLevel(final ServiceLevel sl, boolean isSyncOnAttemptEnabled);

    public abstract void setUsername(final String s,boolean flag);


    public abstract void applyPendingChanges();

    public abstract String getShardId();

    public abstract boolean isNotebookReminderDialogDismissed(final String name);

    public abstract void setEverMindVipEnabled(final boolean mEnableTorch);

    public abstract void setCollectionVipEnabled(final boolean defaultFullScreen);

    public abstract void setBusinessUserEmail(final String targetFile, boolean forceRefresh);

    public abstract void setServiceHost(final String s, boolean cancelLongPress);

    public abstract boolean isShortcutsViewed();

    public abstract String getBizShardId();

    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract boolean isSearchIndexed();

    public abstract void setCanAccessBusiness(final boolean state);

    public abstract void setLastSeenUpdateCount(final int entries, boolean boolean_value);

    public abstract void setSetupInProgress(final boolean newstate);

    public abstract void setServiceUrl(final String drawerApid, boolean changePreferredMode);

    public abstract ServiceLevel getAiLevel();

    public abstract String getLocalDefaultBusinessNotebook();

    public abstract long getValidUntil();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setTwitterEnabled(final boolean syncOnAttempt, boolean enabled);

    public abstract void setIncentiveName(final String realName);

    public abstract void setSetupResult(final boolean wifiConnected);

    public abstract void setDefaultBusinessNotebook(final String create_link2_mail);

    public abstract long getTaskLastSyncTime();

    public abstract long getLoginDate();

    public abstract boolean hasServiceLevel();

    public abstract void setCanPurchasePremium(final boolean b2, boolean flag2);

    public abstract void setWebUiUrl(final String manualPath, boolean manual);

    public abstract void setWorkspaceDashboardUrl(final String targetHtmlFile, boolean manual);

    public abstract void setPremiumAmazonRecurring(final boolean b4, boolean flag2);

    public abstract long getUploadLimitEnd();

    /**
     * Returns user's AccountStats
     *
     * @return
     */
    public abstract LoginInfo getLoginInfo();

    public abstract long getUploadLimit();

    public abstract boolean isSetupSucceeded();

    public abstract void setCanPurchasePro(final boolean b2, boolean flag2);

    public abstract void setShareLongImageClicked();

    public abstract void setPremiumPaypalRecurring(final boolean push_failure, boolean onSettings);

    public abstract String getLocalDefaultNotebook();

    @NonNull
    public abstract String getMarketingUrl();

    public abstract long getUploaded();

    public abstract boolean isShareLongImageClicked();

    public abstract void setDesktopUpsellCheckActive(final boolean a);

    public abstract void setLastPurchaseCompleted(final long a);

    public abstract void setShouldMigrateThumbnails(final boolean a);

    public abstract long getMaterialSizeMax();

    public abstract int getUserAdvertisedDeviceLimit();

    public abstract boolean isShortcutsCollapsed();

    public abstract void setCardscanUrl(final String dirPath, boolean flag);

    public abstract void setSubscriptionExpirationDate(final long a, boolean flag);

    public abstract void setShowStudentCertify(final boolean a);

    public abstract int getAvailablePoints();

    public abstract String getAuthFailureMsg();

    public abstract String getEmail();

    public abstract boolean isShowStudentCertify();

    public abstract void setLastDbFilePath(final String     saveFile);

    public abstract void setUserDevicesUsed(final int promotionFlag, boolean  account);

    public abstract void setSponsoredAccountsEnabled(final boolean     skipSync,
                                    final boolean     isLinked);

    public abstract int getProfileUpdateVersion();

    public abstract String getUserDisplayName();

    public abstract String getEvernoteEmail();

    public abstract boolean isSubscriptionCancellationPending();

    public abstract void setCurrentSku(final String error, boolean flag);

    public abstract void setMaterialSizeMax(final long queueSize, boolean flag);

    public abstract void setSubscriptionCancellationPending(final boolean on, boolean flag);

    public abstract String getProfileName();

    public abstract long getPremiumExpiration();

    public abstract void setPremiumPending(final boolean     shouldCorrectOrientation,
                                    final boolean     shouldLoadUnmodified);

    public abstract void setUserAdvertisedDeviceLimit(final int device, boolean ljh);

    public abstract void setAccountExpiredTime(final long queueTime);

    public abstract void setShortcutsLastLocalUpdatedTime(final long time, boolean should);

    public abstract int getServerPort();

    public abstract long getNextPaymentDueOfSuperVip();

    public abstract int getUserLinkedNotebookMax();

    public abstract boolean isPremiumPending();

    public abstract void setMessageStoreUrl(final String lastErrorMessage, boolean swipe);

    public abstract void setLastUserRefreshTime(final long time, boolean invoke);

    public abstract void setValidUntil(final long time, boolean protectMode);

    public abstract String getServerUrl();

    public abstract ServiceLevel getNextServiceLevel();

    public abstract String getBoundMobile();

    public abstract boolean isPremiumRecurring();

    public abstract void setLocalDefaultBusinessNotebook(final String string);

    public abstract void setNoteIoVipEnabled(final boolean lockNote);

    public abstract void setSuperVip(final boolean     calibrate);

    public abstract int getBusinessId();

    public abstract long getNoteSizeMax();

    public abstract int getUserNoteResourceCountMax();

    public abstract boolean isSuperVip();

    public abstract void setDefaultNotebook(final String location);

    public abstract String getBusinessName();

    @Nullable
    public abstract String getNoteStoreUrl();

    public abstract String getUserNotebook();

    public abstract void setLocalDefaultNotebook(final String newImage);

    public abstract boolean isTspSetupPending();

    public abstract void setSupportUrl(final String string, boolean flag);

    /**
     * The base constructor never calls this, so whoever creates an instance decides when setup
     * runs.
     */
    protected abstract void clean(final Context context);

    /**
     * Returns name/value pairs of the account's data, as printed by {@link #toString()}
     *
     * @return
     */
    public abstract List<Pair<String, String>> getAccountInfoPairs();


}
