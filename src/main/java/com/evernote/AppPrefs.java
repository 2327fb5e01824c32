package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import logging2.Logger2;

/**
 * The app's typed preferences. Each one is bound to one key of the app's default preferences
 * file (the file AppPreferences.getDefaultPreferences and PreferenceManager open), or, when it is
 * built with a {@link Store}, to that store's file (the per-account settings). A preference that
 * was never written reads as its default. {@link TestPrefs} holds the switches of the test
 * preference screen, kept in the same file.
 */
public final class AppPrefs {

    public static final Logger2 LOGGER = Logger2.forClass(AppPrefs.class);

    /** Every app-wide preference, in the order created. */
    public static final List<Pref<?>> ALL_PREFS = new CopyOnWriteArrayList<>();

    /** Every test preference. */
    public static final List<Pref<?>> TEST_PREFS = TestPrefs.PREFS;

    private AppPrefs() {
    }

    /** Name of the app's default preferences file, without the ".xml" suffix. */
    public static String preferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    static SharedPreferences defaultPreferences() {
        Context context = Evernote.getAppContext();
        return context.getSharedPreferences(preferencesName(context), Context.MODE_MULTI_PROCESS);
    }

    /** Removes every test preference, so each reads its default again. */
    public static void clearTestPrefs() {
        SharedPreferences.Editor editor = defaultPreferences().edit();
        for (Pref<?> pref : TEST_PREFS) {
            editor.remove(pref.key);
        }
        editor.apply();
    }

    /** A preferences file other than the default one, e.g. an account's settings. */
    public interface Store {
        SharedPreferences getPreferences();
    }

    public abstract static class Pref<T> {
        public final String key;
        private final T defaultValue;
        private final Store store;

        Pref(String key, T defaultValue, Store store, List<Pref<?>> registry) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.store = store;
            if (registry != null) {
                registry.add(this);
            }
        }

        /** Null when the store has no preferences (an account's, while signed out): nothing is stored then. */
        protected SharedPreferences preferences() {
            return store != null ? store.getPreferences() : defaultPreferences();
        }

        protected abstract T read(SharedPreferences prefs);

        protected abstract void write(SharedPreferences.Editor editor, T value);

        /** The stored value, or the default while none is stored. */
        public T getValue() {
            SharedPreferences prefs = preferences();
            return prefs != null && prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /** Stores the value; null removes the key, so the default applies again. */
        public void setValue(T value) {
            SharedPreferences prefs = preferences();
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            editor.apply();
        }

        /** Same as setValue. */
        public void set(T value) {
            setValue(value);
        }

        /** Same as getValue. */
        public T read() {
            return getValue();
        }

        public void remove() {
            SharedPreferences prefs = preferences();
            if (prefs != null) {
                prefs.edit().remove(key).apply();
            }
        }

        /** Whether a value is stored under the key. */
        public boolean exists() {
            SharedPreferences prefs = preferences();
            return prefs != null && prefs.contains(key);
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Stores the default value, so the key exists from now on. */
        public void initDefault() {
            setValue(defaultValue);
        }
    }

    public static class BooleanPref extends Pref<Boolean> {
        public BooleanPref(String key, Boolean defaultValue) {
            super(key, defaultValue, null, ALL_PREFS);
        }

        public BooleanPref(String key, Boolean defaultValue, Store store) {
            super(key, defaultValue, store, null);
        }

        BooleanPref(String key, Boolean defaultValue, List<Pref<?>> registry) {
            super(key, defaultValue, null, registry);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            return prefs.getBoolean(key, false);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(key, value);
        }
    }

    /** A boolean of the test preference screen, cleared with the other test preferences. */
    public static class TestBooleanPref extends BooleanPref {
        public TestBooleanPref(String key, Boolean defaultValue) {
            super(key, defaultValue, TEST_PREFS);
        }
    }

    public static class IntPref extends Pref<Integer> {
        public IntPref(String key, Integer defaultValue) {
            super(key, defaultValue, null, ALL_PREFS);
        }

        public IntPref(String key, Integer defaultValue, Store store) {
            super(key, defaultValue, store, null);
        }

        IntPref(String key, Integer defaultValue, List<Pref<?>> registry) {
            super(key, defaultValue, null, registry);
        }

        @Override
        protected Integer read(SharedPreferences prefs) {
            return prefs.getInt(key, 0);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(key, value);
        }

        /** Adds delta to the value (negative to count down) and stores the sum. */
        public void add(int delta) {
            setValue(getValue() + delta);
        }
    }

    public static class LongPref extends Pref<Long> {
        public LongPref(String key, Long defaultValue) {
            super(key, defaultValue, null, ALL_PREFS);
        }

        public LongPref(String key, Long defaultValue, Store store) {
            super(key, defaultValue, store, null);
        }

        LongPref(String key, Long defaultValue, List<Pref<?>> registry) {
            super(key, defaultValue, null, registry);
        }

        @Override
        protected Long read(SharedPreferences prefs) {
            return prefs.getLong(key, 0L);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Long value) {
            editor.putLong(key, value);
        }
    }

    /** A point in time, in milliseconds since the epoch. */
    public static class TimestampPref extends LongPref {
        public TimestampPref(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        public TimestampPref(String key, Long defaultValue, Store store) {
            super(key, defaultValue, store);
        }

        TimestampPref(String key, Long defaultValue, List<Pref<?>> registry) {
            super(key, defaultValue, registry);
        }

        public void markNow() {
            setValue(System.currentTimeMillis());
        }

        /** Whether more than ageMs have passed since the stored time (or the default time). */
        public boolean isOlderThan(long ageMs) {
            return System.currentTimeMillis() - getValue() > ageMs;
        }
    }

    public static class StringPref extends Pref<String> {
        public StringPref(String key, String defaultValue) {
            super(key, defaultValue, null, ALL_PREFS);
        }

        public StringPref(String key, String defaultValue, Store store) {
            super(key, defaultValue, store, null);
        }

        StringPref(String key, String defaultValue, List<Pref<?>> registry) {
            super(key, defaultValue, null, registry);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            return prefs.getString(key, null);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }
    }

    /**
     * A string held in memory only, never written to the preferences file, for a secret such as a
     * password that a sign-in or registration in progress needs again. remove() also drops a value
     * an earlier version stored in the file.
     */
    public static class MemoryStringPref extends StringPref {
        private volatile String value;

        public MemoryStringPref(String key) {
            super(key, null);
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public void remove() {
            value = null;
            super.remove();
        }

        @Override
        public boolean exists() {
            return value != null;
        }
    }

    public static class StringSetPref extends Pref<Set<String>> {
        public StringSetPref(String key, Set<String> defaultValue) {
            super(key, defaultValue, null, ALL_PREFS);
        }

        @Override
        protected Set<String> read(SharedPreferences prefs) {
            return prefs.getStringSet(key, Collections.<String>emptySet());
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Set<String> value) {
            editor.putStringSet(key, new HashSet<>(value));
        }

        /** A copy of the stored set, free to change. */
        @Override
        public Set<String> getValue() {
            return new HashSet<>(super.getValue());
        }

        public void add(String entry) {
            Set<String> entries = getValue();
            entries.add(entry);
            setValue(entries);
        }

        /** Whether the set has been stored at all (an empty stored set counts). */
        public boolean isSet() {
            return exists();
        }

        /** Whether the stored set holds the flag. */
        public boolean isFlagSet(String flag) {
            return getValue().contains(flag);
        }
    }

    /**
     * A preference holding a value that is fetched by {@link #load()} and kept for maxAgeMs before
     * it is fetched again.
     */
    public abstract static class ExpiringCache<T> {
        private final Pref<T> pref;
        private final long maxAgeMs;
        private long loadedAt;

        public ExpiringCache(Pref<T> pref, long maxAgeMs) {
            this.pref = pref;
            this.maxAgeMs = maxAgeMs;
        }

        public abstract T load() throws Exception;

        /** The stored value, fetched again first when it was loaded more than maxAgeMs ago. */
        public synchronized T getValue() {
            long now = System.currentTimeMillis();
            if (loadedAt == 0L || now - loadedAt > maxAgeMs) {
                try {
                    pref.setValue(load());
                    loadedAt = now;
                } catch (Exception e) {
                    LOGGER.error("ExpiringCache - load of " + pref.key + " failed", e);
                }
            }
            return pref.getValue();
        }
    }

    // ---- app preferences ----

    public static final IntPref activeUserId = new IntPref("activeUserId", 0);
    public static final BooleanPref aiChargePopupShown = new BooleanPref("aiChargePopupShown", false);
    public static final BooleanPref aiChargePopupShownRecord = new BooleanPref("aiChargePopupShownRecord", false);
    public static final BooleanPref AI_DISCLAIMER_AGREED = new BooleanPref("AI_DISCLAIMER_AGREED", false);
    public static final BooleanPref allowWorkChatLoadingScreen = new BooleanPref("allowWorkChatLoadingScreen", true);
    public static final StringPref attemptedUsername = new StringPref("attemptedUsername", null);
    public static final IntPref BANNER_SHOWN_COUNT = new IntPref("BANNER_SHOWN_COUNT", 0);
    public static final IntPref DIALOG_SHOWN_COUNT = new IntPref("DIALOG_SHOWN_COUNT", 0);
    public static final IntPref TIP_SHOWN_COUNT = new IntPref("TIP_SHOWN_COUNT", 0);
    public static final StringPref cameraResultType = new StringPref("cameraResultType", null);
    public static final BooleanPref clipboardReadAllow = new BooleanPref("clipboardReadAllow", false);
    public static final IntPref clipperLastUsedId = new IntPref("clipperLastUsedId", 0);
    public static final BooleanPref collectDocumentsEnabled = new BooleanPref("collectDocumentsEnabled", true);
    public static final BooleanPref collectFleCardAddedToShow = new BooleanPref("collectFleCardAddedToShow", false);
    public static final BooleanPref collectFleCardDismissed = new BooleanPref("collectFleCardDismissed", false);
    public static final IntPref collectPopoverCheckNumber = new IntPref("collectPopoverCheckNumber", 0);
    public static final BooleanPref collectPopoverShown = new BooleanPref("collectPopoverShown", false);
    public static final IntPref confirmationResult = new IntPref("confirmationResult", 0);
    public static final BooleanPref corruptionResetPrefs = new BooleanPref("corruptionResetPrefs", false);
    public static final BooleanPref dbOnSdCard = new BooleanPref("dbOnSdCard", false);
    public static final TimestampPref docSearchGlobalCoolDownTime = new TimestampPref("docSearchGlobalCoolDownTime", 0L);
    public static final TimestampPref DOC_SEARCH_RESULT_FREQUENCY = new TimestampPref("DOC_SEARCH_RESULT_FREQUENCY", 0L);
    public static final BooleanPref existingUserEligibleForHva = new BooleanPref("existingUserEligibleForHva", false);
    public static final StringPref EVERHUB_ENTRANCE_ICON_URL = new StringPref("EVERHUB_ENTRANCE_ICON_URL", "");
    public static final StringPref EVERHUB_POPUP_ICON_URL = new StringPref("EVERHUB_POPUP_ICON_URL", "");
    public static final LongPref EVERHUB_POPUP_LAST_DISMISS_TIME = new LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L);
    public static final BooleanPref EVERHUB_POPUP_SHOW = new BooleanPref("EVERHUB_POPUP_SHOW", false);
    public static final IntPref EVERHUB_POPUP_SHOW_COUNT = new IntPref("EVERHUB_POPUP_SHOW_COUNT", 0);
    public static final IntPref EVERHUB_POPUP_VISIT_COUNT = new IntPref("EVERHUB_POPUP_VISIT_COUNT", 0);
    public static final IntPref EVERHUB_RED_POINT_SHOW_COUNT = new IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0);
    public static final StringPref EVERHUB_RED_POINT_START_END = new StringPref("EVERHUB_RED_POINT_START_END", "");
    public static final IntPref failedAttempts = new IntPref("failedAttempts", 0);
    public static final BooleanPref FIRST_REMINDER_SET = new BooleanPref("FIRST_REMINDER_SET", false);
    public static final IntPref FLOATING_BAR_HIDE_DELAY = new IntPref("FLOATING_BAR_HIDE_DELAY", 3000);
    public static final BooleanPref freeTrialInterstitialShown = new BooleanPref("freeTrialInterstitialShown", false);
    public static final BooleanPref googleLoginUnderGoint = new BooleanPref("googleLoginUnderGoint", false);
    public static final BooleanPref gpsAndOrNetworkUseEnabled = new BooleanPref("gpsAndOrNetworkUseEnabled", true);
    public static final BooleanPref handwritingFirstShow = new BooleanPref("handwritingFirstShow", true);
    public static final BooleanPref HUAWEI_PENKIT_ENABLE = new BooleanPref("HUAWEI_PENKIT_ENABLE", false);
    public static final BooleanPref huaweiChannelRemindShow = new BooleanPref("huaweiChannelRemindShow", false);
    public static final TimestampPref hvaCameraLastUsedTimestamp = new TimestampPref("hvaCameraLastUsedTimestamp", 0L);
    public static final TimestampPref hvaCardLastSeenTime = new TimestampPref("hvaCardLastSeenTime", 0L);
    public static final IntPref hvaCardPosition = new IntPref("hvaCardPosition", 0);
    public static final IntPref hvaCarouselPosition = new IntPref("hvaCarouselPosition", 0);
    public static final TimestampPref hvaExistingUserStartTimestamp = new TimestampPref("hvaExistingUserStartTimestamp", 0L);
    public static final TimestampPref hvaPhotosLibraryUsedTimestamp = new TimestampPref("hvaPhotosLibraryUsedTimestamp", 0L);
    public static final LongPref IGNORE_BATTERY = new LongPref("IGNORE_BATTERY", 0L);
    public static final BooleanPref isSubscribeSystemCalendar = new BooleanPref("isSubscribeSystemCalendar", false);
    public static final IntPref lastCheckCalendarTab = new IntPref("lastCheckCalendarTab", 0);
    public static final IntPref lastCheckTab = new IntPref("lastCheckTab", 0);
    public static final StringPref lastClipperUrl = new StringPref("lastClipperUrl", "");
    public static final TimestampPref lastLaunchTime = new TimestampPref("last_launch_time", 0L);
    public static final TimestampPref lastIndexingTime = new TimestampPref("lastIndexingTime", 0L);
    public static final TimestampPref lastVersionInstallTime = new TimestampPref("lastVersionInstallTime", 0L);
    public static final IntPref launchCount = new IntPref("launchCount", 0);
    public static final StringPref loginAttemptedPass = new MemoryStringPref("loginAttemptedPass");
    public static final StringPref loginAttemptedUser = new StringPref("loginAttemptedUser", null);
    public static final BooleanPref loginAutoRetry = new BooleanPref("loginAutoRetry", false);
    public static final BooleanPref mediaPlayerShowRemainingTime = new BooleanPref("mediaPlayerShowRemainingTime", false);
    public static final IntPref messageNotesOverviewSortByNew = new IntPref("messageNotesOverviewSortByNew", 0);
    public static final BooleanPref moveToXauth = new BooleanPref("moveToXauth", false);
    public static final StringPref nbGuidForOfflineNbUpsell = new StringPref("nbGuidForOfflineNbUpsell", null);
    public static final BooleanPref newNoteNotification = new BooleanPref("newNoteNotification", false);
    public static final IntPref NOTE_SORT_ORDER = new IntPref("NoteListFragmentSORT_BY", -1);
    public static final IntPref REMINDER_SORT_ORDER = new IntPref("NoteListFragmentREMINDERSORT_BY", -1);
    public static final IntPref TASK_SORT_ORDER = new IntPref("TASK_SORT_ORDER", -1);
    public static final BooleanPref notifiedUserForciblySignedOut = new BooleanPref("notifiedUserForciblySignedOut", false);
    public static final BooleanPref offlineNbUpsellOnNbOpenShown = new BooleanPref("offlineNbUpsellOnNbOpenShown", false);
    public static final BooleanPref offlineNotebooksUpsellActivatedFor3rdNb = new BooleanPref("offlineNotebooksUpsellActivatedFor3rdNb", false);
    public static final BooleanPref offlineNotebooksUpsellNotificationsReminderSet = new BooleanPref("offlineNotebooksUpsellNotificationsReminderSet", false);
    public static final BooleanPref offlineNotebooksUpsellSeen = new BooleanPref("offlineNotebooksUpsellSeen", false);
    public static final StringPref OFFLINE_UPSELL_REMINDER = new StringPref("OFFLINE_UPSELL_REMINDER", null);
    public static final BooleanPref openidShowAssociateSuccess = new BooleanPref("openidShowAssociateSuccess", false);
    public static final IntPref penEverBoardRotation = new IntPref("penEverBoardRotation", 0);
    public static final StringSetPref persistedLoggedOutUsers = new StringSetPref("PERSISTED_LOGGED_OUT_USERS", Collections.<String>emptySet());
    public static final BooleanPref PIN_LOCK_FINGERPRINT_ENABLED = new BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false);
    public static final StringSetPref promoClickedIdsTable = new StringSetPref("promo_clicked_ids", Collections.<String>emptySet());
    public static final BooleanPref promptCreateFirstTextNote = new BooleanPref("promptCreateFirstTextNote", false);
    public static final BooleanPref promptEditFirstTextNote = new BooleanPref("promptEditFirstTextNote", false);
    public static final IntPref pronunciationCreated = new IntPref("pronunciationCreated", 0);
    public static final BooleanPref quickNoteNotification = new BooleanPref("quickNoteNotification", false);
    public static final IntPref quickNotificationNoteContext = new IntPref("quickNotificationNoteContext", 0);
    public static final BooleanPref recordingTranslateTip = new BooleanPref("recordingTranslateTip", true);
    public static final StringPref regAttemptedEmail = new StringPref("regAttemptedEmail", null);
    public static final StringPref regAttemptedMobile = new StringPref("regAttemptedMobile", null);
    public static final StringPref regAttemptedOtp = new StringPref("regAttemptedOtp", null);
    public static final StringPref regAttemptedPass = new MemoryStringPref("regAttemptedPass");
    public static final StringPref regAttemptedUserId = new StringPref("regAttemptedUserId", null);
    public static final StringPref regGoogleToken = new StringPref("regGoogleToken", null);
    public static final BooleanPref regOneClick = new BooleanPref("regOneClick", false);
    public static final StringPref regSetPasswordUrl = new StringPref("ONE_CLICK_SET_PASSWORD_URL", null);
    public static final StringPref registrationAppVersion = new StringPref("registrationAppVersion", null);
    /** The service protocol version (such as "1.28") that the last version check found unsupported; unset while it is supported. */
    public static final StringPref unsupportedProtocolVersion = new StringPref("unsupportedProtocolVersion", null);
    public static final TimestampPref reintroduceCardsDuration = new TimestampPref("reintroduceCardsDuration", 0L);
    public static final BooleanPref REMIND_CLIPPER = new BooleanPref("REMIND_CLIPPER", true);
    public static final BooleanPref resetOnLaunch = new BooleanPref("resetOnLaunch", false);
    public static final LongPref SCHEDULE_EVENT_LAST_SYNC_TIME = new LongPref("SCHEDULE_EVENT_LAST_SYNC_TIME", 0L);
    public static final BooleanPref searchUpsellDialogEnabled = new BooleanPref("searchUpsellDialogEnabled", true);
    public static final BooleanPref sendCrashesOnStartup = new BooleanPref("sendCrashesOnStartup", false);
    public static final BooleanPref sharedWithMeFleShown = new BooleanPref("sharedWithMeFleShown", false);
    public static final BooleanPref sharedWithMeReverseSortBy = new BooleanPref("sharedWithMeReverseSortBy", false);
    public static final IntPref showFirstReminderExperimentAtXNotes = new IntPref("showFirstReminderExperimentAtXNotes", -1);
    public static final BooleanPref showOfflineNotebookUpsell = new BooleanPref("showOfflineNotebookUpsell", false);
    public static final BooleanPref showPersonalizedRecommendation = new BooleanPref("showPersonalizedRecommendation", true);
    public static final BooleanPref showSnapshotHint = new BooleanPref("showSnapshotHint", true);
    public static final BooleanPref SHOW_TASK_PROMPT = new BooleanPref("SHOW_TASK_PROMPT", false);
    public static final BooleanPref showWorkChat = new BooleanPref("showWorkChat", false);
    public static final BooleanPref skittleFleCompleted = new BooleanPref("skittleFleCompleted", false);
    public static final BooleanPref skittleFleShown = new BooleanPref("skittleFleShown", false);
    public static final IntPref svgCrashCountPref = new IntPref("svgCrashCountPref", 0);
    public static final BooleanPref typedBooleanPref = new BooleanPref("typedBooleanPref", false);
    public static final BooleanPref useDarkTheme = new BooleanPref("useDarkTheme", false);
    public static final BooleanPref useFollowSystem = new BooleanPref("useFollowSystem", false);
    public static final BooleanPref userFirstLanding = new BooleanPref("userFirstLanding", true);
    public static final StringPref userIdList = new StringPref("PREF_USERID_LIST", "");
    public static final BooleanPref userInactiveNotificationSent = new BooleanPref("userInactiveNotificationSent", false);
    public static final StringSetPref userPromoClickedTable = new StringSetPref("userPromoClickedTable", Collections.<String>emptySet());
    public static final BooleanPref useTalroLinMutationObserver = new BooleanPref("useTalroLinMutationObserver", false);
    public static final BooleanPref widgetDialogShown = new BooleanPref("widgetDialogShown", false);
    public static final BooleanPref widgetFleUserHasAddedWidget = new BooleanPref("widgetFleUserHasAddedWidget", false);
    public static final BooleanPref xgClickAllowNotificationDialog = new BooleanPref("xgClickAllowNotificationDialog", false);
    public static final BooleanPref PHONE_NUMBER = new BooleanPref("PHONE_NUMBER", false);
    public static final LongPref NEXT_WRITE_EVENTS_CHECK = new LongPref("NEXT_WRITE_EVENTS_CHECK", 0L);
    public static final BooleanPref WRITE_EVENTS_TO_GOOGLE_ANALYTICS = new BooleanPref("WRITE_EVENTS_TO_GOOGLE_ANALYTICS", true);
    public static final BooleanPref STANDARD_DIALOG_FLAG = new BooleanPref("STANDARD_DIALOG_FLAG", false);

    /** Switches of the test preference screen; AppPrefs.clearTestPrefs removes them all. */
    public static final class TestPrefs {

        static final List<Pref<?>> PREFS = new CopyOnWriteArrayList<>();

        /** When the test preferences were loaded, i.e. the start of this process's test run. */
        public static final long startTimestamp = System.currentTimeMillis();

        private TestPrefs() {
        }

        public static final BooleanPref allowClientSideGoogleOpenidTokenValidation = new BooleanPref("allowClientSideGoogleOpenidTokenValidation", false, PREFS);
        public static final BooleanPref allowImeLogs = new BooleanPref("allowImeLogs", false, PREFS);
        public static final BooleanPref ALLOW_BACK_BUTTON_CHOICE_SCREEN = new BooleanPref("ALLOW_BACK_BUTTON_CHOICE_SCREEN", false, PREFS);
        public static final BooleanPref alwaysFailPromotionsShown = new BooleanPref("alwaysFailPromotionsShown", false, PREFS);
        public static final BooleanPref alwaysLoading = new BooleanPref("alwaysLoading", false, PREFS);
        public static final BooleanPref alwaysShowChurnReduction = new BooleanPref("alwaysShowChurnReduction", false, PREFS);
        public static final BooleanPref askForBlockDataUsage = new BooleanPref("askForBlockDataUsage", false, PREFS);
        public static final StringPref availableDataSize = new StringPref("availableDataSize", null, PREFS);
        public static final BooleanPref blockJavascriptCallbacks = new BooleanPref("blockJavascriptCallbacks", false, PREFS);
        public static final BooleanPref ceDebug = new BooleanPref("ceDebug", false, PREFS);
        public static final BooleanPref crashImmediately = new BooleanPref("crashImmediately", false, PREFS);
        public static final BooleanPref crashOnStart = new BooleanPref("crashOnStart", false, PREFS);
        public static final BooleanPref debugChoiceScreen = new BooleanPref("debugChoiceScreen", false, PREFS);
        public static final BooleanPref defaultToChinaProfile = new BooleanPref("defaultToChinaProfile", false, PREFS);
        public static final LongPref delayUploadMs = new LongPref("delayUploadMs", 0L, PREFS);
        public static final BooleanPref disableDialogs = new BooleanPref("disableDialogs", false, PREFS);
        public static final BooleanPref disablePhasedRollout = new BooleanPref("disablePhasedRollout", false, PREFS);
        public static final BooleanPref disableSmartLock = new BooleanPref("disableSmartLock", false, PREFS);
        public static final BooleanPref enableRxStackTraces = new BooleanPref("enableRxStackTraces", false, PREFS);
        public static final BooleanPref expireBusinessAuth = new BooleanPref("expireBusinessAuth", false, PREFS);
        public static final StringPref externalGraphEditorUrl = new StringPref("externalGraphEditorUrl", "", PREFS);
        public static final StringPref externalMindmapEditorUrl = new StringPref("externalMindmapEditorUrl", "", PREFS);
        public static final StringPref externalSuperTemplateEditorUrl = new StringPref("externalSuperTemplateEditorUrl", "", PREFS);
        public static final StringPref externalTalroLinUrl = new StringPref("externalTalroLinUrl", "", PREFS);
        public static final BooleanPref failAllMessageSends = new BooleanPref("failAllMessageSends", false, PREFS);
        public static final BooleanPref failAtNetworkSearches = new BooleanPref("failAtNetworkSearches", false, PREFS);
        public static final StringPref fakePremiumExpiring = new StringPref("fakePremiumExpiring", null, PREFS);
        public static final BooleanPref fakeViewPresence = new BooleanPref("fakeViewPresence", false, PREFS);
        public static final BooleanPref firstLaunchTutorialEnabled = new BooleanPref("firstLaunchTutorialEnabled", true, PREFS);
        public static final BooleanPref FORCE_EMAIL_PROMO = new BooleanPref("FORCE_EMAIL_PROMO", false, PREFS);
        public static final BooleanPref forceDbOpenError = new BooleanPref("forceDbOpenError", false, PREFS);
        public static final BooleanPref forceManageDevicesDrawer = new BooleanPref("forceManageDevicesDrawer", false, PREFS);
        public static final BooleanPref forceReportSpacyClient = new BooleanPref("forceReportSpacyClient", false, PREFS);
        public static final BooleanPref forceUnsupportedVersionAfterLogin = new BooleanPref("forceUnsupportedVersionAfterLogin", false, PREFS);
        public static final BooleanPref forceUnsupportedVersionBeforeLogin = new BooleanPref("forceUnsupportedVersionBeforeLogin", false, PREFS);
        public static final BooleanPref forceUpdatePaywallInfo = new BooleanPref("forceUpdatePaywallInfo", false, PREFS);
        public static final BooleanPref forceUseWebEditor = new BooleanPref("forceUseWebEditor", false, PREFS);
        public static final StringPref gaQuickDispatchPeriod = new StringPref("gaQuickDispatchPeriod", null, PREFS);
        public static final BooleanPref ignoreJalriDexClock = new BooleanPref("ignoreJalriDexClock", false, PREFS);
        public static final BooleanPref INK_TEST_MODE = new BooleanPref("INK_TEST_MODE", false, PREFS);
        public static final BooleanPref leakCanary = new BooleanPref("leakCanary", false, PREFS);
        public static final LongPref LOAD_CONTENT_DELAY = new LongPref("LOAD_CONTENT_DELAY", 0L, PREFS);
        public static final BooleanPref LockPreference = new BooleanPref("LockPreference", false, PREFS);
        public static final BooleanPref LOCK_CHECK_LONG_DELAY = new BooleanPref("LOCK_CHECK_LONG_DELAY", false, PREFS);
        public static final BooleanPref logGaTrackEventsToConsole = new BooleanPref("logGaTrackEventsToConsole", false, PREFS);
        public static final BooleanPref memoryConstrainedOverride = new BooleanPref("memoryConstrainedOverride", false, PREFS);
        public static final BooleanPref MOCK_EN_USER = new BooleanPref("MOCK_EN_USER", false, PREFS);
        public static final BooleanPref mockWebviewUpdate = new BooleanPref("mockWebviewUpdate", false, PREFS);
        public static final BooleanPref neverShowDefaultBusinessNotebookDialog = new BooleanPref("neverShowDefaultBusinessNotebookDialog", false, PREFS);
        public static final BooleanPref OFF_GRAPH_PAY_WALL_CHECK = new BooleanPref("OFF_GRAPH_PAY_WALL_CHECK", false, PREFS);
        public static final StringPref onboardingOverrideUserId = new StringPref("onboardingOverrideUserId", null, PREFS);
        public static final BooleanPref openDefault = new BooleanPref("openDefault", false, PREFS);
        public static final StringPref overrideBackgroundUpdateInterval = new StringPref("overrideBackgroundUpdateInterval", null, PREFS);
        public static final StringPref overrideLocaleSetting = new StringPref("overrideLocaleSetting", "-1", PREFS);
        public static final BooleanPref overrideLoginMultiAccountRestrictions = new BooleanPref("overrideLoginMultiAccountRestrictions", false, PREFS);
        public static final IntPref overrideNoteBodySize = new IntPref("overrideNoteBodySize", 50, PREFS);
        public static final IntPref overrideNotebookNameSize = new IntPref("overrideNotebookNameSize", 0, PREFS);
        public static final IntPref overrideNoteTitleSize = new IntPref("overrideNoteTitleSize", 0, PREFS);
        public static final IntPref overrideSectionLabelSize = new IntPref("overrideSectionLabelSize", 0, PREFS);
        public static final StringPref premiumSkuOverride = new StringPref("premiumSkuOverride", null, PREFS);
        public static final BooleanPref quickSync = new BooleanPref("quickSync", false, PREFS);
        public static final StringPref setSubscriptionExpired = new StringPref("setSubscriptionExpired", "-1", PREFS);
        public static final BooleanPref shadowShowPopupWhenInvalid = new BooleanPref("shadowShowPopupWhenInvalid", false, PREFS);
        public static final BooleanPref SHOW_CRASH_WEB_VIEW = new BooleanPref("SHOW_CRASH_WEB_VIEW", false, PREFS);
        public static final BooleanPref SHOW_DEBUG_SYNC = new BooleanPref("SHOW_DEBUG_SYNC", false, PREFS);
        public static final BooleanPref simulateNwFailureAfterNoteCreate = new BooleanPref("simulateNwFailureAfterNoteCreate", false, PREFS);
        public static final BooleanPref SKIP_CACHED_SEARCH_RESULTS = new BooleanPref("SKIP_CACHED_SEARCH_RESULTS", false, PREFS);
        public static final BooleanPref SLOW_AUDIO_SAVE = new BooleanPref("SLOW_AUDIO_SAVE", false, PREFS);
        public static final StringPref storageMigrationScenario = new StringPref("storageMigrationScenario", null, PREFS);
        public static final BooleanPref syncInactivityThreshold = new BooleanPref("syncInactivityThreshold", false, PREFS);
        public static final LongPref syncTimeOut = new LongPref("syncTimeOut", 0L, PREFS);
        public static final BooleanPref TASK_REMINDER_SNOOZE_SPEEDUP = new BooleanPref("TASK_REMINDER_SNOOZE_SPEEDUP", false, PREFS);
        public static final StringPref testImei = new StringPref("testImei", null, PREFS);
        public static final StringPref testMacAddress = new StringPref("testMacAddress", null, PREFS);
        public static final StringPref testMcc = new StringPref("testMcc", null, PREFS);
        public static final StringPref testMnc = new StringPref("testMnc", null, PREFS);
        public static final StringPref testModel = new StringPref("testModel", null, PREFS);
        public static final BooleanPref testpHttpSlow = new BooleanPref("testpHttpSlow", false, PREFS);
        public static final StringPref testR = new StringPref("testR", null, PREFS);
        public static final BooleanPref TEST_PRELOAD_FLAG = new BooleanPref("TEST_PRELOAD_FLAG", false, PREFS);
        public static final BooleanPref traceur = new BooleanPref("traceur", false, PREFS);
        public static final BooleanPref usageNoUserInteraction = new BooleanPref("usageNoUserInteraction", false, PREFS);
        public static final BooleanPref useExternalGraphEditor = new BooleanPref("useExternalGraphEditor", false, PREFS);
        public static final BooleanPref useExternalMindmapEditor = new BooleanPref("useExternalMindmapEditor", false, PREFS);
        public static final BooleanPref useExternalSuperTemplateEditor = new BooleanPref("useExternalSuperTemplateEditor", false, PREFS);
        public static final BooleanPref useExternalTalroLin = new BooleanPref("useExternalTalroLin", false, PREFS);
        public static final BooleanPref useFakeGoogleBilling = new BooleanPref("useFakeGoogleBilling", false, PREFS);
        public static final BooleanPref useMessageLandingActivity = new BooleanPref("useMessageLandingActivity", false, PREFS);
        public static final BooleanPref useMockBilling = new BooleanPref("useMockBilling", false, PREFS);
        public static final BooleanPref useStageOemEnvironment = new BooleanPref("useStageOemEnvironment", false, PREFS);
        public static final BooleanPref useTalroLinPause = new BooleanPref("useTalroLinPause", false, PREFS);
        public static final BooleanPref useTestHtmlJalriDex = new BooleanPref("useTestHtmlJalriDex", false, PREFS);
        public static final BooleanPref useTestSkuForGooglePlay = new BooleanPref("useTestSkuForGooglePlay", false, PREFS);
        public static final BooleanPref wxPreview = new BooleanPref("wxPreview", false, PREFS);
        public static final BooleanPref ceDelayStopRecord = new BooleanPref("ceDelayStopRecord", false, PREFS);
        public static final BooleanPref increaseNotebookPresenceWindow = new BooleanPref("increaseNotebookPresenceWindow", false, PREFS);
        public static final StringPref forceHtmlPasteContent = new StringPref("forceHtmlPasteContent", "x", PREFS);
        public static final StringPref OVERRIDE_NOTE_ENML = new StringPref("OVERRIDE_NOTE_ENML", "x", PREFS);
        public static final BooleanPref DELAY_ATTACHMENT_INSERT = new BooleanPref("DELAY_ATTACHMENT_INSERT", false, PREFS);
        public static final BooleanPref DELAY_TEXT_INSERT = new BooleanPref("DELAY_TEXT_INSERT", false, PREFS);
        public static final LongPref delayCeNoteContentLoadMs = new LongPref("delayCeNoteContentLoadMs", 0L, PREFS);
        public static final BooleanPref simulateSsoCacheDelay = new BooleanPref("simulateSsoCacheDelay", false, PREFS);
        public static final BooleanPref editorDoNotCheckSize = new BooleanPref("editorDoNotCheckSize", false, PREFS);
        public static final BooleanPref SHOW_WORKSPACE_LINKS = new BooleanPref("SHOW_WORKSPACE_LINKS", false, PREFS);
        public static final BooleanPref forceEnableWorkspaces = new BooleanPref("forceEnableWorkspaces", false, PREFS);
        public static final StringPref testUserType = new StringPref("testUserType", null, PREFS);
    }
}
