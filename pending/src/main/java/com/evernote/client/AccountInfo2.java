package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.ValueEntry;
import com.evernote.ui.helper.SyncStatus;

import app.image.Attachment2;
import app.image.ServiceLevel;
import app.image.SuperVipChannel;
import app.image.User;
import app.image.UserPhone;

import login.LoginInfo;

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
    protected static final ValueEntry[] upsellPrefs = new ValueEntry[]{
            new ValueEntry(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new ValueEntry(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new ValueEntry(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new ValueEntry(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new ValueEntry(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new ValueEntry(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new ValueEntry(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };

    protected static final ValueEntry[] searchPrefs = new ValueEntry[]{
            new ValueEntry(1, "SEARCH_INDEXED"),
            new ValueEntry(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new ValueEntry(3, "uploaded")
    };

    protected static final ValueEntry[] homePrefs = new ValueEntry[]{
            new ValueEntry(5, "collapsed_stacks"),
            new ValueEntry(1, "HOME_ENABLE_PLACES_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_DALTETRO_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_SNOTE_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_MARKET_ITEM"),
            new ValueEntry(1, "HOME_ENABLE_EXPLORE_ITEM"),
    };

    protected static final ValueEntry[] syncStatusPrefs = new ValueEntry[]{
            new ValueEntry(5, "SYNC_STATUS_MSG"),
            new ValueEntry(2, "SYNC_STATUS_PROGRESS"),
            new ValueEntry(2, "SYNC_STATUSE"),
            new ValueEntry(2, "SYNC_STATUS_FLAGS"),
            new ValueEntry(5, "SYNC_STATUS_NOTEBOOK"),
    };

    /**
     * The eleven entries follow the same order as the eleven parameters of setCounts.
     */
    protected static final ValueEntry[] statCountPrefs = new ValueEntry[]{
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
    protected LoginInfo accountStats = null;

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

	public abstract int getIntByKey(String key);

	public abstract void setFlagByKey(String key, boolean value);

	public abstract void setBooleanByKey(String key, boolean value);

	public abstract boolean isBusinessUser();

	public abstract void setListViewState(@NonNull SyncStatus syncStatus);

    public static void setProQuotaReachedDialogShown(final boolean value) {
        // Static and stored in the app-wide default preferences rather than in any one account's
        // preferences, so a single value covers every account. apply() updates the in-memory value
        // at once, writes to disk in the background and reports no failure.
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", value).apply();
    }

	public abstract void addPrefListener(SharedPreferences.OnSharedPreferenceChangeListener prefListener);

	public abstract void removePrefListener(SharedPreferences.OnSharedPreferenceChangeListener mPrefListener);

    public abstract int getUserId();

    /**
     * Get the account ID
     *
     * @return
     */
    public final int getAccountId() {
        return accountId;
    }

    public abstract String getAuthToken2();

    /**
     * Must not be called on the main thread. The throws Exception clause makes every caller handle
     * any checked exception.
     */
    @WorkerThread
    public abstract long getLongM0() throws Exception;

    public abstract boolean isSyncEnabled();

    public abstract SuperVipChannel getUserSettings();

    public abstract void setUserSettings(SuperVipChannel superVipChannel);

    public abstract int getSyncCount();

    @Deprecated
    public abstract void setStringM(String str);

    public abstract void setStringQ4(final String text);

    public abstract void setStringZ3(final String text);

    /**
     * @param syncSettings
     */
    public abstract void setSyncSettings(UserPhone syncSettings);

    public abstract byte[] getBytes();

    public abstract void setBytes(final byte[] uc);

    public abstract void setStringY3(String value);

    public abstract String getStringJ();

    public abstract void setStringJ(final String str);

    /**
     * Marked Nullable, so callers must check the result before use.
     */
    @Nullable
    public abstract String getStringS0();

    public abstract long getLongValue();

    public abstract void setLongValueA(final long value);

    public abstract void setLongFlag(long value, boolean flag);

    public abstract void setLongValueB(final long value);

    public abstract int getIntValueA();

    public abstract long getLongB1();

    public abstract int getIntValueB();

    public abstract String getStringValueC();

    public abstract boolean isFlagC();

    public abstract void setLongValueC(final long qj);

    public abstract void setStringFlagA(final String str, boolean value);


    public abstract void clearStateC();

    public abstract String getStringValueB();

    public abstract int getIntValueC();

    public abstract String getStringValueD();

    public abstract String getStringValueE();

    public abstract boolean isFlagForType(int value);

    public abstract void setFlagD(boolean flag);

    public abstract void setLongFlagD(long ts, boolean flag);

    public abstract void clearStateD();

    public abstract long getLongValueE();

    public abstract int getIntValueE();

    public abstract boolean isFlagE();

    public abstract void setStringE(String sstate);

    public abstract void setLongE(final long ts);

    public abstract void setIntE(final int sf);

    public abstract String getStringF();

    public abstract int getIntF();

    @NonNull
    public abstract String getStringFValue();

    public abstract boolean isFlagF();

    public abstract void setStringFlagF(final String string, boolean flag);

    public abstract void setIntFlagF(final int cs, boolean flag);

    public abstract void setFlagsF(final boolean flag, boolean state);

    public abstract int getIntG();

    public abstract int getIntG0();

    public abstract long getLongG();

    public abstract boolean isFlagG();

    public abstract void setLongG(final long ts);

    public abstract void setFlagsG(final boolean flag, boolean flag2);

    public abstract void setIntG(final int cs);

    public abstract String getStringH();

    public abstract int getIntH();

    public abstract String getStringHValue();

    public abstract boolean isFlagH();

    public abstract void setFlagH(final boolean flag);

    public abstract void setLongFlagH(final long ts, boolean flag);

    public abstract void setLongFlagH2(final long ts, boolean flag);

    @NonNull
    public abstract String getStringI();

    public abstract String getStringI0();

    public abstract String getStringI1();

    public abstract boolean isFlagI();

    public abstract void setFlagsI(boolean flag, boolean flag2);

    public abstract void setFlagsI2(boolean flag, boolean flag2);

    public abstract void setLongFlagI(final long ts, boolean flag);

    public abstract long getLongJ();

    public abstract String getStringJ1();

    public abstract boolean isFlagJ();

    public abstract boolean updateNoteFlag(User my, boolean length);

    public abstract void setIntJ(final int value);

    public abstract String getStringK();

    public abstract long getLongByKey(String key);

    public abstract String getStringK1();

    public abstract boolean isFlagK();

    public abstract void setFlagsK(final boolean flag, boolean flag2);

    public abstract void setStringFlagK(final String string, boolean flag);

    public abstract void setIntFlagK(final int value, boolean flag);

    public abstract int getIntL();

    public abstract String getStringL();

    public abstract String getStringL1();

    public abstract boolean isFlagL();

    public abstract void setStringFlagL(final String fn, boolean flag);

    public abstract void setIntL(final int sl);

    public abstract void setLongL(final long ts);

    public abstract String getStringM();

    public abstract long getLongM();

    public abstract boolean isFlagM1();

    public abstract boolean isFlagM2();

    public abstract void setLongM(final long ts);

    public abstract void clearStateM();

    public abstract String getStringN();

    public abstract ServiceLevel getNotebook();

    public abstract boolean isFlagN1();

    public abstract boolean hasKeyN(String key);

    /**
     * All eleven parameters are int, so swapping two arguments still compiles. The order matches
     * the statCountPrefs entries one for one.
     */
    public abstract void setCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount, int linkedNotebookCount, int placeCount, int daltetroCount, int businessNotesCount, int haveBusinessNotesCount, int shortcutCount, int lastBusinessNotesTime);

    public abstract void setStringN(String string);

    public abstract void setIntFlagN(final int value, boolean flag);

    public abstract String getStringO();

    public abstract long getLongO();

    public abstract boolean isFlagO();

    public abstract void resetO();

    public abstract void setFlagO(final boolean forceRegisterNfc);

    public abstract void setLongO(final long lastCreatedContactTimeStamp);

    public abstract void setStringFlagO(final String gcmSenderId, boolean flag);

    public abstract String getStringP();

    public abstract String getStringP0();

    public abstract boolean isFlagP1();

    public abstract void setFlagP(final boolean destBusinessLevel);

    public abstract void setLongByKey(final String key, final long value);

    public abstract void setFlagP5(final boolean objects);

    public abstract String getStringQ();

    public abstract int getIntQ();

    public abstract boolean isFlagQ();

    public abstract void setNotebook(final ServiceLevel sl);

    public abstract void setFlagsQ(boolean flag, final boolean save);

    public abstract void setLongQ(final long intValue);

    public abstract void setStringFlagQ(final String string, boolean flag);

    public abstract long getLongR();

    /**
     * May return null, so callers must handle a missing preferences object.
     */
    @Nullable
    public abstract SharedPreferences getSharedPreferences();

    public abstract boolean isFlagR();

    public abstract void setMaintenanceTask(@NonNull MaintenanceTask maintenanceTask);

    public abstract void setNotebookR(final ServiceLevel serviceLevel);

    public abstract void setIntFlagR(final int value, boolean flag);

    public abstract long getLongS();

    public abstract String getStringS();

    public abstract boolean isFlagS();

    public abstract void setLongFlagS(final long locked, boolean flag);

    public abstract void setIntByKey(String noteFilter, int value);

    public abstract void setLongFlagS2(final long syncState, boolean flag);

    public abstract void setIntFlagS(final int deletionState, boolean flag);

    public abstract String getStringT();

    public abstract long getLongT();

    public abstract boolean isFlagT();

    public abstract void setStringT(final String tips);

    public abstract void setStringT2(final String mAppToken);

    public abstract void setStringFlagT(final String destFile, boolean flag);

    public abstract void setIntFlagT(final int value, boolean flag);

    public abstract long getLongU();

    public abstract int getIntU();

    public abstract boolean isFlagU();

    public abstract void setStringU(final String from);

    public abstract void setIntU(final int mSyncRetryTimerSec);

    public abstract String getStringV();

    public abstract long getLongV();

    public abstract boolean isFlagV();

    public abstract void setStringFlagV(final String string, boolean flag);

    public abstract void setFlagsV(final boolean flag, boolean flag2);

    public abstract void setIntFlagV(final int value, boolean flag);

    public abstract void setStringV(final String string);

    public abstract boolean isFlagW();

    public abstract long getLongW();

    public abstract boolean isFlagW1();

    public abstract void setIntFlagW(final int value, boolean flag);

    public abstract void setStringW(final String string);

    public abstract void setStringFlagW(final String string, boolean flag);

    public abstract void setIntFlagW5(final int value, boolean flag);

    public abstract boolean isFlagX();

    public abstract boolean isFlagX1();

    public abstract void setIntFlagX(final int value, boolean flag);

    public abstract void setFlagX(final boolean flag);

    public abstract void setLongX(final long value);

    public abstract void setSecondFlagX(final boolean flag);

    public abstract String getStringY(int index);

    public abstract ServiceLevel getNotebookY();

    protected abstract void setStringFlagY(final String string, boolean flag);

    public abstract void setFlagsY(final boolean flag, boolean flag2);

    public abstract void setIntFlagY(final int value, boolean flag);

    public abstract void setFlagsY5(final boolean flag, boolean flag2);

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

    public abstract void addMaintenanceTask(@NonNull MaintenanceTask maintenanceTask);

    public abstract boolean isMaintenanceTaskDone(@NonNull MaintenanceTask maintenanceTask);

    public abstract boolean isFlagZ2();

    public abstract void setStringIntFlagZ(final String a, final int b, boolean flag);

    public abstract void setStringZ(final String mAccountingOrderBy);

    public abstract void setStringZ2(final String s);

    public abstract List<String> getStringListX();

    public abstract String getStringC();

    public abstract void setLongZ(final long mPinLockLastSync);

    public abstract String getStringZ();

    public abstract boolean isFlagA();

    public abstract List<String> getStringListA();

    public abstract boolean isFlagA2();

    public abstract void setFlagA3(final boolean  c);

    public abstract void setFlagA4(final boolean mUseSSL);

    public abstract void setLongPairA(final long l, final long ls);

    public abstract void setLongFlagA(final long value, boolean flag);

    public abstract String getStringB();

    public abstract long getLongB();

    public abstract boolean isFlagB();

    public abstract void setIntB(final int a);

    public abstract void setFlagB4(final boolean b2);

    public abstract void setLongPairB(final long l1, final long l2, boolean flag);

    public abstract void setIntFlagB(final int i, boolean flag);

    public abstract boolean isFlagB2();

    public abstract boolean isFlagCMain();

    public abstract boolean isFlagC2();

    public abstract void setIntFlagC(final int i, boolean flag);

    public abstract boolean isFlagCO();

    public abstract void setFlagC4(final boolean l);

    public abstract void setLongFlagC(final long e, boolean flag);

    public abstract void setStringC(String c);

    public abstract boolean isFlagD();

    public abstract String getStringD();

    @NonNull
    public abstract ServiceLevel getNotebookD();

    public abstract boolean isFlagD2();

    public abstract void setStringFlagD(String username, final boolean email);

    public abstract void setFlagsD(final boolean b2, boolean b3);

    public abstract void setStringListD(final List<String> tags);

    public abstract void setStringFlagD2(final String ss, boolean unity_enabled);

    public abstract boolean isFlagE2();

    public abstract boolean isFlagE0();

    public abstract int getIntE1();

    public abstract boolean isFlagE22();

    public abstract void setStringE3(String gr);

    public abstract void setFlagsE(boolean flag, boolean flag2);

    public abstract void setNotebookFlagE(final ServiceLevel sl, boolean gd);

    public abstract void setStringE6(final String mActivityResultRequestCode);

    public abstract boolean isFlagF0();

    public abstract boolean isFlagF00();

    public abstract String getStringF1();

    public abstract boolean isFlagF2();

    public abstract void setLongF3(final long number);

    public abstract void setFlagsF4(final boolean b4, boolean flag);

    public abstract void setStringFlagF6(final String string, boolean overwrite);

    public abstract boolean isFlagG0();

    public abstract int getIntG00();

    public abstract String getStringG1();

    public abstract boolean isFlagG2();

    public abstract void setAttachment(Attachment2 attachment);

    public abstract void setFlagsG4(final boolean b4, boolean flag);

    public abstract void setStringListG(final List<String> expungedNotebookGuids);

    public abstract void setStringFlagG6(final String string, boolean flag);

    public abstract boolean isFlagH0();

    public abstract String getStringH0();

    public abstract long getLongH1();

    public abstract boolean isFlagH2();

    public abstract void setStringH3(final String nh);

    public abstract void setFlagsH4(final boolean flag, boolean isMasterNode);

    public abstract void setIntH5(final int i);

    public abstract void setStringFlagH6(final String h,boolean flag);

    public abstract long getLongI0();

    public abstract String getStringI1b();

    public abstract boolean isFlagI2();

    public abstract void setLongI3(final long mShareDate);

    public abstract void setFlagI4(final boolean autofill);

    /**
     * When called with no arguments, values is an empty array, not null. A caller that passes an
     * explicit null array gets null.
     */
    public abstract void setStringsI(String... values);

    public abstract void setLongI6(final long de);

    public abstract void clearJ();

    public abstract long getLongJ0();

    public abstract long getLongJ1();

    public abstract boolean isFlagJ2();

    public abstract void setStringFlagJ3(final String s, boolean flag);

    public abstract void setFlagJ4(final boolean state);

    public abstract void setLongFlagJ5(final long lastSuccessfulFullSyncTime, boolean flag);

    public abstract void setStringJ6(final String btc);

    public abstract long getLongK0();

    public abstract long getLongK1();

    public abstract boolean isFlagK2();

    public abstract void setIntK3(final int cs);

    public abstract void setFlagK4(final boolean mAutoCompleteOn);

    public abstract void setStringFlagK5(final String userEmail,boolean flag);

    public abstract void setStringFlagK6(final String realName,boolean flag);

    public abstract void clearL();

    public abstract boolean isFlagL0();

    public abstract boolean isFlagL2();

    public abstract void setStringL3(final String string);

    public abstract void setFlagsL4(final boolean b4, boolean mDoNotSendToChat);

    public abstract void setNotebookFlagL(final ServiceLevel sl, boolean isSyncOnAttemptEnabled);

    public abstract void setStringFlagL6(final String s,boolean flag);


    public abstract void clearM();

    public abstract String getStringM1();

    public abstract boolean hasKeyM(final String name);

    public abstract void setFlagM3(final boolean mEnableTorch);

    public abstract void setFlagM4(final boolean defaultFullScreen);

    public abstract void setStringFlagM5(final String targetFile, boolean forceRefresh);

    public abstract void setStringFlagM6(final String s, boolean cancelLongPress);

    public abstract boolean isFlagN();

    public abstract String getStringN0();

    @NonNull
    public abstract SyncStatus getStatsN();

    public abstract boolean isFlagN2();

    public abstract void setFlagN3(final boolean state);

    public abstract void setIntFlagN4(final int entries, boolean boolean_value);

    public abstract void setFlagN5(final boolean newstate);

    public abstract void setStringFlagN6(final String drawerApid, boolean changePreferredMode);

    public abstract ServiceLevel getNotebookO();

    public abstract String getStringO0();

    public abstract long getLongO1();

    public abstract boolean isFlagO2();

    public abstract void setFlagsO3(final boolean syncOnAttempt, boolean enabled);

    public abstract void setStringO4(final String realName);

    public abstract void setFlagO5(final boolean wifiConnected);

    public abstract void setStringO6(final String create_link2_mail);

    public abstract long getLongP0();

    public abstract long getLongP1();

    public abstract boolean isFlagP2();

    public abstract void setFlagsP3(final boolean b2, boolean flag2);

    public abstract void setStringFlagP4(final String manualPath, boolean manual);

    public abstract void setStringFlagP5(final String targetHtmlFile, boolean manual);

    public abstract void setFlagsP6(final boolean b4, boolean flag2);

    public abstract long getLongQ();

    /**
     * Returns user's AccountStats
     *
     * @return
     */
    public abstract LoginInfo getAccountStats();

    public abstract long getLongQ1();

    public abstract boolean isFlagQ2();

    public abstract void setFlagsQ3(final boolean b2, boolean flag2);

    public abstract void clearQ5();

    public abstract void setFlagsQ6(final boolean push_failure, boolean onSettings);

    public abstract String getStringR();

    @NonNull
    public abstract String getStringR0();

    public abstract long getLongR1();

    public abstract boolean isFlagR2();

    public abstract void setFlagR3(final boolean a);

    public abstract void setLongR4(final long a);

    public abstract void setFlagR5(final boolean a);

    public abstract long getLongS0();

    public abstract int getIntS1();

    public abstract boolean isFlagS2();

    public abstract void setStringFlagS3(final String dirPath, boolean flag);

    public abstract void setLongFlagS4(final long a, boolean flag);

    public abstract void setFlagS5(final boolean a);

    public abstract int getIntT();

    public abstract String getStringT0();

    public abstract String getStringT1();

    public abstract boolean isFlagT2();

    public abstract void setStringT3(final String     saveFile);

    public abstract void setIntFlagT4(final int promotionFlag, boolean  account);

    public abstract void setFlagsT5(final boolean     skipSync,
                                    final boolean     isLinked);

    public abstract int getIntU0();

    public abstract String getStringU0();

    public abstract String getStringU1();

    public abstract boolean isFlagU2();

    public abstract void setStringFlagU3(final String error, boolean flag);

    public abstract void setLongFlagU4(final long queueSize, boolean flag);

    public abstract void setFlagsU5(final boolean on, boolean flag);

    public abstract String getStringV0();

    public abstract long getLongV0();

    public abstract void setFlagsV2(final boolean     shouldCorrectOrientation,
                                    final boolean     shouldLoadUnmodified);

    public abstract void setIntFlagV3(final int device, boolean ljh);

    public abstract void setLongV4(final long queueTime);

    public abstract void setLongFlagV5(final long time, boolean should);

    public abstract int getIntW();

    public abstract long getLongW0();

    public abstract int getIntW1();

    public abstract boolean isFlagW2();

    public abstract void setStringFlagW3(final String lastErrorMessage, boolean swipe);

    public abstract void setLongFlagW4(final long time, boolean invoke);

    public abstract void setLongFlagW5(final long time, boolean protectMode);

    public abstract String getStringX();

    public abstract ServiceLevel getNotebookX();

    public abstract String getStringX1();

    public abstract boolean isFlagX2();

    public abstract void setStringX3(final String string);

    public abstract void setFlagX4(final boolean lockNote);

    public abstract void setFlagX5(final boolean     calibrate);

    public abstract int getIntY();

    public abstract long getLongY0();

    public abstract int getIntY1();

    public abstract boolean isFlagY2();

    public abstract void setStringY4(final String location);

    public abstract String getStringZ1();

    @Nullable
    public abstract String getStringZ0();

    public abstract String getStringZ00();

    public abstract void setStringZ4(final String newImage);

    public abstract boolean isFlagZ1();

    public abstract void setStringFlagZ(final String string, boolean flag);

    /**
     * The base constructor never calls this, so whoever creates an instance decides when setup
     * runs.
     */
    protected abstract void initialize(final Context context);

    /**
     * Returns name/value pairs of the account's data, as printed by {@link #toString()}
     *
     * @return
     */
    public abstract List<Pair<String, String>> getAccountInfoPairs();


}
