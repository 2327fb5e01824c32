/*
 * Stores and reads app settings through Android SharedPreferences: typed get and write helpers for
 * the app's default file and for named files, a reset that wipes stored state except a fixed list
 * of keys, and helpers that keep lists and maps as JSON strings. The nested AccountLimitsCache
 * keeps per-service-level account limits. saveAccountLimits fetches them from the user store
 * client and writes them as JSON, loadAccountLimits parses that JSON back with a fallback upload
 * limit, and getAccountLimits fills a shared in-memory map lazily under the class lock. Most
 * writers use apply(), so the write to disk happens asynchronously. Byte helpers for XOR and
 * SHA-256 sit alongside.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messages.promo.TSDProducer;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileSizeFormatter;
import com.evernote.util.StringUtils2;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import app.auth.rpc.UserStoreClient;
import app.image.AccountLimits;
import app.image.ServiceLevel;

import edam.EDAMUserException;

import logging2.Logger2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
    protected static final Logger2 logger = Logger2.forTag(AppPreferences.class.getSimpleName());

    /**
     * Maps preference keys to integer type codes; the static block below sets it once to a
     * read-only view, so later put calls on it throw.
     */
    public static Map<String, Integer> KEY_TYPES = null;

    /**
     * Flags of the HVA message series for existing users (HvaMsgSeriesExistingTest): stored once the
     * user is placed in the series; each flag is a PrefKeys key.
     */
    public static final AppPrefs.StringSetPref existingPref =
            new AppPrefs.StringSetPref("hvaMsgSeriesExistingFlags", Collections.<String>emptySet());

    /** The same flags for new users (HvaMsgSeriesNewTest). */
    public static final AppPrefs.StringSetPref newPref =
            new AppPrefs.StringSetPref("hvaMsgSeriesNewFlags", Collections.<String>emptySet());

    /** HVAMsgSeriesCopy's per-device copy index (0..2), picked once at random. */
    public static final AppPrefs.IntPref hvaCopyPref = new AppPrefs.IntPref("hvaMsgSeriesCopyPosition", 0);

    /**
     * How the premium education carousel comes up once shown (a test setting): 2 lays the pager out again after
     * its first layout pass and lands it on its current page, for devices where a pager shown from GONE draws no
     * page.
     */
    public static final AppPrefs.IntPref carouselPref = new AppPrefs.IntPref("premiumEducationCarouselMode", 0);

    /**
     * Keys that clearPreferences leaves in place; each key is checked with a linear contains on
     * this fixed-size list.
     */
    public final static List<String> PRESERVED_KEYS = Arrays.asList(
            AppPrefs.TestPrefs.wxPreview.key,
            AppPrefs.TestPrefs.defaultToChinaProfile.key,
            "CAMPAIGN_DATA_SENT",
            "rating_status",
            "DYN_offline_status",
            "DYN_image_search_status",
            "DYN_multi_platform_status",
            AppPrefs.dbOnSdCard.key,
            "shortcut_installed_on_home",
            AppPrefs.userInactiveNotificationSent.key,
            "feature_discovery_viewed",
            "feature_discovery_version",
            AppPrefs.TestPrefs.testMcc.key,
            AppPrefs.TestPrefs.testMnc.key,
            AppPrefs.TestPrefs.testImei.key,
            AppPrefs.TestPrefs.testModel.key,
            AppPrefs.TestPrefs.testMacAddress.key,
            AppPrefs.TestPrefs.testR.key,
            AppPrefs.TestPrefs.storageMigrationScenario.key,
            AppPrefs.TestPrefs.availableDataSize.key,
            AppPrefs.TestPrefs.gaQuickDispatchPeriod.key,
            AppPrefs.TestPrefs.firstLaunchTutorialEnabled.key,
            AppPrefs.TestPrefs.onboardingOverrideUserId.key,
            AppPrefs.TestPrefs.forceUseWebEditor.key,
            AppPrefs.TestPrefs.disableDialogs.key,
            AppPrefs.TestPrefs.shadowShowPopupWhenInvalid.key,
            AppPrefs.TestPrefs.useMockBilling.key,
            AppPrefs.TestPrefs.alwaysFailPromotionsShown.key,
            AppPrefs.TestPrefs.premiumSkuOverride.key,
            "pricing_event_enabled",
            AppPrefs.TestPrefs.overrideBackgroundUpdateInterval.key,
            AppPrefs.TestPrefs.quickSync.key,
            AppPrefs.collectPopoverShown.key,
            AppPrefs.collectFleCardAddedToShow.key,
            AppPrefs.collectFleCardDismissed.key,
            AppPrefs.collectPopoverCheckNumber.key,
            AppPrefs.userIdList.key,
            AppPrefs.skittleFleShown.key,
            AppPrefs.persistedLoggedOutUsers.key,
            AppPrefs.userPromoClickedTable.key,
            AppPrefs.promoClickedIdsTable.key,
            "MISSED_MSG_INVITE_TOKEN",
            "MISSED_MSG_INVITE_URL",
            "CONSUMED_INVITE_TOKEN",
            "version_code",
            "prev_version_code",
            "native_note_history_home_guide_shown",
            "native_note_history_bubble_shown",
            "DID_SHOW_CONTEXT_EDUCATION_KEY",
            "fd_context_card",
            AppPrefs.TestPrefs.ceDebug.key,
            AppPrefs.TestPrefs.useTalroLinPause.key,
            AppPrefs.useTalroLinMutationObserver.key,
            AppPrefs.TestPrefs.useExternalTalroLin.key,
            AppPrefs.TestPrefs.useExternalMindmapEditor.key,
            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",
            "APP_UPDATE_REMINDER_SHOWN",
            "CLIPPER_UPSELL_SHOWN",
            AppPrefs.quickNoteNotification.key,
            AppPrefs.TestPrefs.useTestHtmlJalriDex.key,
            AppPrefs.TestPrefs.ignoreJalriDexClock.key,
            AppPrefs.TestPrefs.useStageOemEnvironment.key,
            AppPrefs.TestPrefs.allowImeLogs.key,
            "FIRST_VERSION_INSTALL_TIME",
            AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.key,
            AppPrefs.useDarkTheme.key,
            AppPrefs.promptCreateFirstTextNote.key,
            AppPrefs.promptEditFirstTextNote.key,
            "HAS_ADDED_MEETING_RECORDING_ONCE");

    static {
        // The map is filled while still mutable and only then wrapped, so KEY_TYPES is never seen
        // half-filled or writable.
        Map<String, Integer> keyTypes = new HashMap<String, Integer>();
        // preference key -> value type code
        keyTypes.put("is_loggedin", 2);
        keyTypes.put("username", 4);
        keyTypes.put("username", 4);
        keyTypes.put("shardid", 4);
        keyTypes.put("userid", 2);
        keyTypes.put("PIN_ENABLED", 1);
        keyTypes.put(AppPrefs.typedBooleanPref.key, 1);
        keyTypes.put("last_viewed_notes", 4);
        keyTypes.put("VIDEO_CAPTURE_ENABLED", 1);
        keyTypes.put("SERVICE_LEVEL", 2);
        KEY_TYPES = Collections.unmodifiableMap(keyTypes);
    }


    /**
     * Holds each service level's AccountLimits in a static map. Reads and the final swap in
     * saveAccountLimits all lock AccountLimitsCache.class, so a reader sees either the old map or
     * the complete new one.
     */
    public static class AccountLimitsCache {

        // The cached account limits themselves
        private static EnumMap<ServiceLevel, AccountLimits> accountLimitsByLevel = null;

        /**
         * Writes 0 as the last-refresh time in the cache file; it does not touch the in-memory map
         * or the stored limits JSON.
         */
        public static void clearRefreshTime() {
            final SharedPreferences cacheShared = getCachePreferences(Evernote.getAppContext());
            cacheShared.edit().putLong(AccountLimitsCache.PREF_ACCOUNT_LIMITS_LAST_REFRESHED, 0L).apply();
        }

        /* File containing cached account attributes */
        public static SharedPreferences getCachePreferences(Context context) {
            // Private file that holds the limits JSON and the refresh time, separate from the
            // default preferences that clearPreferences resets.
            return context.getSharedPreferences(AppPreferences.PREF_FILE_CACHED, Context.MODE_PRIVATE);
        }

        /**
         * Five stored keys cover six service levels, because PLUS_MINUS is read from and written
         * to the BASIC key.
         */
        private static final String PREF_BASIC_ACCOUNT_LIMITS = "PREF_BASIC_ACCOUNT_LIMITS";
        private static final String PREF_PLUS_ACCOUNT_LIMITS = "PREF_PLUS_ACCOUNT_LIMITS";
        private static final String PREF_PREMIUM_ACCOUNT_LIMITS = "PREF_PREMIUM_ACCOUNT_LIMITS";
        private static final String PREF_BUSINESS_ACCOUNT_LIMITS = "PREF_BUSINESS_ACCOUNT_LIMITS";
        private static final String PREF_PRO_ACCOUNT_LIMITS = "PREF_PRO_ACCOUNT_LIMITS";
        public static final String PREF_ACCOUNT_LIMITS_LAST_REFRESHED = "PREF_ACCOUNT_LIMITS_LAST_REFRESHED";

        /**
         * Loads every level on first use only; later calls return the same map object until
         * loadAllAccountLimits or saveAccountLimits replaces it.
         */
        @NonNull
        public static synchronized EnumMap<ServiceLevel, AccountLimits> getAccountLimits(Context context) {
            if (accountLimitsByLevel == null) {
                loadAllAccountLimits(context);
            }
            return accountLimitsByLevel;
        }

        /**
         * Builds a fresh map and assigns it first, so while this holds the lock the field already
         * points at the partly filled map; each value comes from loadAccountLimits and is never
         * null.
         */
        protected static synchronized void loadAllAccountLimits(Context context) {
            AccountLimitsCache.accountLimitsByLevel = new EnumMap<>(ServiceLevel.class);
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.BASIC, loadAccountLimits(context, PREF_BASIC_ACCOUNT_LIMITS));
            // PLUS_MINUS shares the BASIC limits
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.PLUS_MINUS, loadAccountLimits(context, PREF_BASIC_ACCOUNT_LIMITS));
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.PLUS, loadAccountLimits(context, PREF_PLUS_ACCOUNT_LIMITS));
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.PREMIUM, loadAccountLimits(context, PREF_PREMIUM_ACCOUNT_LIMITS));
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.BUSINESS, loadAccountLimits(context, PREF_BUSINESS_ACCOUNT_LIMITS));
            AccountLimitsCache.accountLimitsByLevel.put(ServiceLevel.PRO, loadAccountLimits(context, PREF_PRO_ACCOUNT_LIMITS));
        }

        /**
         * Loads the cached AccountLimits object from shared preferences.
         * If there is an error reading from preferences, a default AccountLimits object will be returned.
         *
         * @param context      The context to pull the preferences from.
         * @param preferenceId The preference identifier to pull from.
         * @return The cached AccountLimits object. If it doesn't exist in preferences or there is an error,
         * an AccountLimits object is created with a default upload limit.
         */
        @Nullable
        public static AccountLimits loadAccountLimits(Context context, String preferenceId) {
            SharedPreferences shared = getCachePreferences(context);
            // An absent key yields the empty string, which new JSONObject rejects, so a level
            // never saved takes the fallback path below.
            String limitsJSONString = shared.getString(preferenceId, "");
            AccountLimits limits = new AccountLimits();
            // Each getInt or getLong throws if its key is missing or not numeric; setters that ran
            // before the failing one keep their values on the returned object.
            try {
                final JSONObject accountLimitsJSON = new JSONObject(limitsJSONString);
                limits.setUserMailLimitDaily(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY"));
                limits.setNoteSizeMax(accountLimitsJSON.getLong("ACC_LIMIT_LONG_NOTE_SIZE_MAX"));
                limits.setResourceSizeMax(accountLimitsJSON.getLong("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX"));
                limits.setUserLinkedNotebookMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX"));
                limits.setUploadLimit(accountLimitsJSON.getLong("ACC_LIMIT_LONG_UPLOAD_LIMIT"));
                limits.setUserNoteCountMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX"));
                limits.setUserNotebookCountMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX"));
                limits.setUserTagCountMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_TAG_COUNT_MAX"));
                limits.setNoteTagCountMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX"));
                limits.setUserSavedSearchesMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX"));
                limits.setNoteResourceCountMax(accountLimitsJSON.getInt("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX"));
                limits.setUserAdvertisedDeviceLimit(accountLimitsJSON.getInt("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT"));
            } catch (Exception e) {
                logger.error("unable to convert JSON to account limits", null);
                // Only the upload limit gets a fallback per file, and the premium and business
                // files share one value; an id matching no case returns the AccountLimits as
                // constructed, with no upload limit set.
                switch (preferenceId) {
                    case PREF_BASIC_ACCOUNT_LIMITS:
                        limits.setUploadLimit(62914560L);
                        break;
                    case PREF_PLUS_ACCOUNT_LIMITS:
                        limits.setUploadLimit(1073741824L);
                        break;
                    case PREF_PREMIUM_ACCOUNT_LIMITS:
                    case PREF_BUSINESS_ACCOUNT_LIMITS:
                        limits.setUploadLimit(10737418240L);
                        break;
                    case PREF_PRO_ACCOUNT_LIMITS:
                        limits.setUploadLimit(21474836480L);
                        break;
                }
            }
            return limits;
        }

        /**
         * Returns the cached upload limit for the level as text from FileSizeFormatter.
         */
        public static String formatUploadLimit(@NonNull ServiceLevel level) {
            long uploadLimit;
            try {
                // get(level) gives null for a level missing from the map, and the resulting
                // NullPointerException lands in the catch below.
                uploadLimit = getAccountLimits(Evernote.getAppContext()).get(level).getUploadLimit();
            } catch (Exception e) {
                logger.error(" Failed to get upload limit information", null);
                logger.error(" Context = " + Evernote.getAppContext(), null);
                // Calls getAccountLimits again only to log the map; a failure here would leave the
                // catch block.
                logger.error(" Accounts object = " + getAccountLimits(Evernote.getAppContext()), null);
                logger.error(" Service Level = " + level, null);
                CrashReporter.reportException(e);
                // Same value as the basic fallback in loadAccountLimits.
                uploadLimit = 62914560L;
            }
            return FileSizeFormatter.format(uploadLimit);
        }

        /**
         * Same lookup and error handling as formatUploadLimit, but for the maximum note size, with
         * its own fallback value.
         */
        public static String formatNoteSizeMax(@NonNull ServiceLevel level) {
            long noteSizeMax;
            try {
                noteSizeMax = getAccountLimits(Evernote.getAppContext()).get(level).getNoteSizeMax();
            } catch (Exception e) {
                logger.error(" Failed to get upload limit information", null);
                logger.error(" Context = " + Evernote.getAppContext(), null);
                logger.error(" Accounts object = " + getAccountLimits(Evernote.getAppContext()), null);
                logger.error(" Service Level = " + level, null);
                CrashReporter.reportException(e);
                noteSizeMax = 26214400L;
            }
            return FileSizeFormatter.format(noteSizeMax);
        }

        /**
         * Fetches the AccountLimits of every service level, saves their JSON form to the matching
         * preference and refreshes the cached limits.
         *
         * @param pref       SharedPreference to save AccountLimits JSON to
         * @param userClient User Thrift Client Helper
         * @throws EDAMUserException
         * @throws ThriftException
         */
        public static void saveAccountLimits(@NonNull SharedPreferences pref,
                                             @NonNull UserStoreClient userClient)
                throws EDAMUserException, ThriftException {
            // One editor collects every level's JSON and the refresh time, so they reach the file
            // together in the single apply() below.
            SharedPreferences.Editor editor = pref.edit();

            // The new limits are collected in a local map and swapped into the cache only after
            // every level was fetched. If getAccountLimits throws for a level, the exception
            // propagates and the cache keeps its previous contents.
            // The editor is then never applied, so the stored JSON and refresh time stay as they
            // were.
            final EnumMap<ServiceLevel, AccountLimits> newLimitsByLevel = new EnumMap<>(ServiceLevel.class);
            for (ServiceLevel level : ServiceLevel.values()) {
                // One remote call per service level, made in enum order.
                final AccountLimits limits = userClient.getAccountLimits(level);
                JSONObject accountLimitsJSON = new JSONObject();
                // The JSON keys must match those read in loadAccountLimits; renaming one here
                // without the other sends that level to the fallback path.
                try {
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY", limits.getUserMailLimitDaily());
                    accountLimitsJSON.put("ACC_LIMIT_LONG_NOTE_SIZE_MAX", limits.getNoteSizeMax());
                    accountLimitsJSON.put("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX", limits.getResourceSizeMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX", limits.getUserLinkedNotebookMax());
                    accountLimitsJSON.put("ACC_LIMIT_LONG_UPLOAD_LIMIT", limits.getUploadLimit());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX", limits.getUserNoteCountMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX", limits.getUserNotebookCountMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_TAG_COUNT_MAX", limits.getUserTagCountMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX", limits.getNoteTagCountMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX", limits.getUserSavedSearchesMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX", limits.getNoteResourceCountMax());
                    accountLimitsJSON.put("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT", limits.getUserAdvertisedDeviceLimit());
                } catch (Exception e) {
                    logger.error("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
                }

                // The switch picks one of the same five keys that loadAllAccountLimits reads, so a
                // saved level is found again after the cache is rebuilt.
                final String preferenceName;
                switch (level) {
                    case PLUS_MINUS:
                    case BASIC:
                        preferenceName = "PREF_BASIC_ACCOUNT_LIMITS";
                        break;
                    case PLUS:
                        preferenceName = "PREF_PLUS_ACCOUNT_LIMITS";
                        break;
                    case PREMIUM:
                        preferenceName = "PREF_PREMIUM_ACCOUNT_LIMITS";
                        break;
                    case BUSINESS:
                        preferenceName = "PREF_BUSINESS_ACCOUNT_LIMITS";
                        break;
                    case PRO:
                        preferenceName = "PREF_PRO_ACCOUNT_LIMITS";
                        break;
                    // A level not listed above is logged and stored under the basic key, unless
                    // the trial-expired check throws first.
                    default:
                        logger.error("Missing service level", null);
                        if (AccountUtils.features().isTrialExpired()) {
                            throw new IllegalStateException("not implemented");
                        }
                        preferenceName = "PREF_BASIC_ACCOUNT_LIMITS";
                        break;
                }
                // BASIC and PLUS_MINUS both write the basic key, so whichever comes later in
                // ServiceLevel.values() decides the stored JSON, while the in-memory map below
                // keeps each level's own limits.
                editor.putString(preferenceName, accountLimitsJSON.toString());
                newLimitsByLevel.put(level, limits);  // Update new account limit cache
            }
            // The refresh time is written only after every level was fetched without throwing.
            editor.putLong(AccountLimitsCache.PREF_ACCOUNT_LIMITS_LAST_REFRESHED, System.currentTimeMillis());
            editor.apply();
            // Takes the same lock as the synchronized getters, so a reader never sees the field
            // change partway through its call.
            synchronized (AccountLimitsCache.class) {
                AccountLimitsCache.accountLimitsByLevel = newLimitsByLevel;
            }
        }
    }

    /*
     * Methods to get / set preferences in the default SharedPreference store.
     */
    public static void writeBoolean(@Nullable String key, boolean value) {
        // Unlike writeLong, this does not check the key for null and passes it straight to the
        // editor.
        getDefaultPreferences().edit().putBoolean(key, value).apply();
    }

    public static void writeInt(@Nullable String key, int value) {
        getDefaultPreferences().edit().putInt(key, value).apply();
    }

    /**
     * A null key is logged and the write is skipped, rather than handed to the editor.
     */
    public static void writeLong(@Nullable String key, long value) {
        if (key == null) {
            logger.warn("writeLong - attempting to write long with null key; aborting", null);
            return;
        }

        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    public static void writeStringValue(@Nullable String key, @Nullable String value) {
        if (key == null) {
            logger.warn("writeString - attempting to write string with null key; aborting", null);
            return;
        }
        getDefaultPreferences().edit().putString(key, value).apply();
    }

    /**
     * Name of the private file behind AccountLimitsCache.getCachePreferences.
     */
    private static final String PREF_FILE_CACHED = "PREF_FILE_CACHED";

    /**
     * Resets stored state: removes every key of the chosen file except PRESERVED_KEYS, then fully
     * clears the sync task file, the TSD preferences, two in-app state stores and the quick note
     * file.
     */
    public static void clearPreferences(@Nullable Context context, @Nullable String prefName) {
        logger.debug("Preference clear()", null);
        if (context == null) {
            logger.error("clear - context is null; aborting", null);
            return;
        }
        SharedPreferences sharedPref;
        // A null or empty name means the default app file from getAppPreferences, which is the one
        // PRESERVED_KEYS is built for.
        if (TextUtils.isEmpty(prefName)) {
            sharedPref = AppPreferences.getAppPreferences(context);
        } else {
            sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        // delete all the preferences except for the preserved keys
        Iterator<String> iter = sharedPref.getAll().keySet().iterator();
        // Removals are queued on the editor while iterating the key set that getAll returned, so
        // nothing is written until apply() and the loop never changes the set it walks.
        SharedPreferences.Editor editor = sharedPref.edit();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!PRESERVED_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();

        // The sync task file has no preserved keys; clear() drops every persisted task and
        // counter.
        SharedPreferences.Editor taskEditor = SyncTaskStore.getSyncTaskPreferences(context).edit();
        taskEditor.clear().apply();

        TSDProducer.TsdPreferences.getPreferences(context).edit().clear().apply();
        com.obnevio.note.utils.HeadingStateStore.clear(context);
        com.obnevio.utils.AiStateCache.clearAll();
        // commit() writes the quick note file synchronously, so it is already empty on disk when
        // this method returns, unlike the apply() calls above.
        context.getSharedPreferences("QuickNotePreferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Removes the given keys from the default file in one apply(); a null or empty array returns
     * at once.
     */
    public static void removeKeys(@Nullable String... keysToRemove) {
        if (CollectionUtil.isArrayEmpty(keysToRemove)) {
            // early exit
            return;
        }

        final SharedPreferences.Editor editor = getDefaultPreferences().edit();
        final Collection<String> keys = Arrays.asList(keysToRemove);
        // keys can't be empty here after the array check above; with the editor check, a missed
        // edit can't reach apply().
        if (editor == null || CollectionUtil.isCollectionEmpty(keys)) {
            // early exit
            return;
        }

        for(String key : keys) {
            editor.remove(key);
        }

        editor.apply();
    }

    /**
     * Uses the file named after the package with a "_preferences" suffix, the same file name that
     * Android's default shared preferences use, opened with MODE_MULTI_PROCESS.
     */
    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    /**
     * All key-based helpers without a file name go through this, so they share one file with
     * getAppPreferences.
     */
    public static SharedPreferences getDefaultPreferences() {
        return getAppPreferences(Evernote.getAppContext());
    }

    /** Keeps [value] under [key] in the app's default preferences (read back with getLong). */
    public static void save(@Nullable String key, long value) {
        // Does the same as writeLong: a null key is logged and nothing is written.
        if (key == null) {
            logger.warn("save - key is null; not saving", null);
            return;
        }
        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    /**
     * No null check; the key is handed to SharedPreferences as is.
     */
    public static boolean getBoolean(@Nullable String key, boolean defValue) {
        return getDefaultPreferences().getBoolean(key, defValue);
    }

    /**
     * Reads an int from the default file with no null check; incrementInt builds on it.
     */
    public static int getInt2(@Nullable String key, int defValue) {
        return getDefaultPreferences().getInt(key, defValue);
    }

    public static long getLong(@Nullable String key, long defValue) {
        if (key == null) {
            logger.warn("getLongValue - key is null; returning defaultValue", null);
            return defValue;
        }
        return getDefaultPreferences().getLong(key, defValue);
    }

    @Nullable
    public static String getStringValue(@Nullable String key, @Nullable String defValue) {
        // A null key returns defValue without touching the file; otherwise a missing key also
        // yields defValue.
        if (key == null) {
            logger.warn("getStringValue - key is null; returning defaultValue", null);
            return defValue;
        }
        return getDefaultPreferences().getString(key, defValue);
    }


    /*
     * Test preference store
     */

    static public SharedPreferences getTestPreferences() {
        // A fixed private file kept apart from the default file, so clearPreferences with no name
        // does not touch it.
        return getNamedPreferences(Evernote.getAppContext(), "com.evernote.test.prefs");
    }


    /*
     * Methods to get preferences / set preferences from other named shared preference stores.
     */
    public static SharedPreferences getNamedPreferences(Context context, String filename) {
        // Every named helper below goes through this with MODE_PRIVATE.
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    // writeBoolean
    public static void writeBooleanToFile(@Nullable String filename, @Nullable String key, boolean value) {
        if (key == null) {
            logger.warn("writeBoolean - filename and/or key is null; aborting", null);
            return;
        }
        // Only the key is checked for null; the file is fetched again on each call and the write
        // is applied asynchronously.
        getNamedPreferences(Evernote.getAppContext(), filename).edit().putBoolean(key, value).apply();
    }

    // writeInt
    public static void writeIntToFile(@Nullable String filename, @Nullable String key, int value) {
        if (key == null) {
            logger.warn("writeInt - filename and/or key is null; aborting", null);
            return;
        }
        getNamedPreferences(Evernote.getAppContext(), filename).edit().putInt(key, value).apply();
    }

    // writeLong
    public static void writeLongToFile(@Nullable String filename, @Nullable String key, long value) {
        if (key == null) {
            logger.warn("writeLong - filename and/or key is null; aborting", null);
            return;
        }
        getNamedPreferences(Evernote.getAppContext(), filename).edit().putLong(key, value).apply();
    }

    // writeString
    public static void writeStringToFile(@Nullable String filename, @Nullable String key, String value) {
        if (key == null) {
            logger.warn("writeString - filename and/or key is null; aborting", null);
            return;
        }
        getNamedPreferences(Evernote.getAppContext(), filename).edit().putString(key, value).apply();
    }

    // getBoolean
    public static boolean getBooleanFromFile(@Nullable String filename, @Nullable String key, boolean defValue) {
        // A null key returns defValue at once; a key missing from the file also returns defValue.
        if (key == null) {
            logger.warn("getBooleanValue - filename and/or key is null; returning defaultValue", null);
            return defValue;
        }
        return getNamedPreferences(Evernote.getAppContext(), filename).getBoolean(key, defValue);
    }

    // getInt
    public static int getIntFromFile(@Nullable String filename, @Nullable String key, int defValue) {
        if (key == null) {
            logger.warn("getIntValue - filename and/or key is null; returning defaultValue", null);
            return defValue;
        }
        return getNamedPreferences(Evernote.getAppContext(), filename).getInt(key, defValue);
    }

    // getLong
    public static long getLongFromFile(@Nullable String filename, @Nullable String key, long defValue) {
        if (key == null) {
            logger.warn("getLongValue - filename and/or key is null; returning defaultValue", null);
            return defValue;
        }
        return getNamedPreferences(Evernote.getAppContext(), filename).getLong(key, defValue);
    }

    // getString
    @Nullable
    public static String getStringFromFile(@Nullable String filename, @Nullable String key, @Nullable String defValue) {
        if (key == null) {
            logger.warn("getStringValue - filename and/or key is null; returning defaultValue", null);
            return defValue;
        }
        return getNamedPreferences(Evernote.getAppContext(), filename).getString(key, defValue);
    }

    /*
     * The following method allows anyone to access a named prefs file directly.
     */
    public static SharedPreferences getPreferencesByName(String name) {
        // Opens the named file with MODE_PRIVATE through getNamedPreferences and the application
        // context.
        SharedPreferences prefs = getNamedPreferences(Evernote.getAppContext(), name);
        return prefs;
    }

    /*
     * Various helper functions
     */

    @Nullable
    public static byte[] xorEncrypt(@Nullable String plainOrCryptText, @Nullable String key) {
        // XORs the UTF-8 bytes of the text with the key's bytes, repeating the key; applying it
        // again with the same key restores the original bytes. The key must encode to at least one
        // byte, since each index is taken modulo its length.
        byte[] krypt = null;

        if (plainOrCryptText != null && key != null) {
            try {
                krypt = plainOrCryptText.getBytes("UTF-8");
                byte[] keyArr = key.getBytes("UTF-8");
                int klen = krypt.length, klen2 = keyArr.length;

                for (int i = 0; i < klen; i++) {
                    // Example: with a 5-byte text and a 2-byte key, bytes 0 to 4 are XORed with
                    // key bytes 0, 1, 0, 1, 0.
                    krypt[i] ^= keyArr[i % klen2];  // Perform XOR encrypt/decrypt
                }
            } catch (UnsupportedEncodingException uee) {
                logger.error("encrypt()::" + uee.toString(), uee);
            }
        } else {
            String which = "";
            if (plainOrCryptText == null) which += " plainOrCryptText";
            if (key == null) which += " key";
            logger.error("encrypt()::" + which + " is/are null", null);
        }
        // Null when either input is null or the encoding lookup fails; the bytes need not form
        // valid UTF-8.
        return krypt;
    }

    @Nullable
    public static byte[] sha256Hash(@Nullable String plainText, @Nullable String key) {
        // Returns the 32-byte SHA-256 of the text's UTF-8 bytes followed directly by the key's, so
        // ("ab", "c") and ("a", "bc") give the same hash; null on null input or a caught
        // exception.
        byte[] result = null;

        if (plainText != null && key != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] textArray = plainText.getBytes("UTF-8");
                byte[] keyArray = key.getBytes("UTF-8");
                md.update(textArray);
                md.update(keyArray);
                result = md.digest();
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException exception) {
                logger.error(exception.toString(), exception);
            }
        } else {
            logger.error("plainText or key is null", null);
        }

        return result;
    }


    // writeList and get List for data stores in stringList
    @Nullable
    public static List<String> getStringList(@Nullable String key) throws JSONException {
        // Null means either a null key or no stored value; a stored string that isn't a JSON array
        // throws JSONException to the caller.
        if (key == null) {
            logger.warn("getStringList - key is null; returning null", null);
            return null;
        }
        String json = getDefaultPreferences().getString(key, null);
        if (json == null) {
            return null;
        }
        // Each element is read with getString, so numbers or other values stored in the array come
        // back as strings.
        JSONArray array = new JSONArray(json);
        List<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }


    public static void writeStringList(@Nullable String key, @Nullable List<String> list) {
        // An empty key is rejected the same as a null one; an empty list is still stored, as "[]".
        if (list == null || TextUtils.isEmpty(key)) {
            logger.warn("writeStringList - list or key is null; aborting", null);
            return;
        }

        // Create a JSON string from the supplied list
        JSONArray ary = new JSONArray(list);
        // Stored as a JSON array string, the form getStringList parses back.
        String jsonString = ary.toString();

        // Write the JSON string to preferences
        getDefaultPreferences().edit().putString(key, jsonString).apply();
    }

    public static void incrementInt(@Nullable String key, int defaultValue) {
        // Read then write, with no lock: an absent key with default 4 stores 5.
        int currentValue = getInt2(key, defaultValue);
        currentValue++;
        writeInt(key, currentValue);
    }

    /**
     * Public mutable pair of a count and a label.
     */
    public static class ValueEntry {
        public ValueEntry(int c, String l) {
            count = c;
            label = l;
        }

        public int count;
        public String label;
    }

    /**
     * Keeps a string-to-string map as JSON under one default-file key. Type 1 returns the value
     * stored for macId, 2 puts macType and rewrites the map, 3 removes macId and rewrites it; any
     * other type only parses.
     */
    static public String accessMacTypeMap(String macId, String macType, int type) {
        try {
            String jsonString = getDefaultPreferences().getString("RALVERIX_MAC_TYPE_MAP", null);

            Map<String, String> map;

            // An absent or empty stored string starts from an empty map, so type 1 then returns
            // null and type 2 creates the first entry.
            if (StringUtils2.isEmpty(jsonString)) {
                map = new HashMap<String, String>();
            } else {
                Gson gson = new Gson();
                map = gson.fromJson(jsonString, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }

            if (type == 1) { // retrive data
                String value = map.get(macId);
                return value;
            } else if (type == 2) { // add data
                map.put(macId, macType);
                Gson gson = new Gson();
                String jString = gson.toJson(map);
                getDefaultPreferences().edit().putString("RALVERIX_MAC_TYPE_MAP", jString).apply();

            } else if (type == 3) { // remove data
                map.remove(macId);
                Gson gson = new Gson();
                String jString = gson.toJson(map);
                getDefaultPreferences().edit().putString("RALVERIX_MAC_TYPE_MAP", jString).apply();
            }
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        // Reached after type 2 or 3, after any other type, and after any exception such as
        // malformed stored JSON, which is only logged.
        return null;
    }

    /**
     * One hour in milliseconds as a decimal string, "3600000".
     */
    public static final String ONE_HOUR_MILLIS = String.valueOf(TimeUnit.HOURS.toMillis(1));

    /** The prefs file of the SVG decoding crash flags (SvgImageCache); the app start clears it too. */
    public static final String BITMAP_UTIL_PREF = "BITMAP_UTIL_PREF";


    /**
     * Reads or updates a "key=value" entry in a string list stored in the default preferences.
     *
     * @param list  Preference key of the stored list of key value pairs
     * @param key   The key to check
     * @param value The value to store when mode==2
     * @param mode  1:GetValue 2:Set/Update 3:Remove
     * @return the value if it exists and removes the values when mode==3
     */
    static public String updateKeyValueList(String list, String key, String value, int mode) {
        // Entries are "key=value" strings in a JSON list. Mode 1 returns a value, mode 2 sets one,
        // any other mode removes a matching entry; only the first match is acted on.
        try {
            List<String> originalList = AppPreferences.getStringList(list);
            List<String> modifiedList;
            if (originalList != null && originalList.size() > 0) {
                modifiedList = originalList;
                for (String str : originalList) {
                    // split drops trailing empty parts, so "k=" and "k" both give one element, and
                    // "k=a=b" gives three, of which only "a" is read as the value.
                    String[] strings = str.split("=");
                    // Keys match case-insensitively; an update keeps the stored spelling from
                    // strings[0], so "Foo=1" set via "foo" becomes "Foo=" plus the new value.
                    if (strings[0] != null && strings[0].equalsIgnoreCase(key)) {
                        if (mode == 1) {
                            // A matched entry with nothing after "=" returns the empty string,
                            // which tells the caller the key exists, unlike a null return.
                            if (strings.length > 1)
                                return strings[1];
                            else
                                return "";
                        } else {
                            // Any mode other than 1 removes the match; only mode 2 adds it back,
                            // at the end of the list.
                            modifiedList.remove(str);
                            if (mode == 2) {
                                // Setting an empty value keeps an existing non-empty value: the
                                // old entry is re-added unchanged.
                                if (StringUtils2.isEmpty(value) && strings.length >= 2 && !StringUtils2.isEmpty(strings[1])) {
                                    modifiedList.add(str);
                                } else {
                                    modifiedList.add(strings[0] + "=" + value);
                                }
                            }
                            // Returning right after the change means the for loop never steps its
                            // iterator over the modified list.
                            AppPreferences.writeStringList(list, modifiedList);
                            return null;
                        }
                    }
                }
                // With no match, only mode 2 appends a new entry; modes 1 and 3 return null
                // without writing.
                if (mode == 2) {
                    modifiedList.add(key + "=" + value);
                    AppPreferences.writeStringList(list, modifiedList);
                }
                return null;
            } else {
                // With no stored list, mode 1 returns null without writing, while every other mode
                // stores a list: one entry for mode 2, and for mode 3 an empty list.
                modifiedList = new ArrayList<>();
                if (mode == 1)
                    return null;
                else if (mode == 2) {
                    modifiedList.add(key + "=" + value);
                }
                AppPreferences.writeStringList(list, modifiedList);
                return null;
            }
        } catch (JSONException e) {
            // A stored value that isn't a JSON array ends here, and every mode returns null.
            e.printStackTrace();
            return null;
        }
    }
}
