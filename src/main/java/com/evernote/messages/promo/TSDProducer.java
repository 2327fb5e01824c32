/*
 * Decides whether a tier-selection promotion should be offered to the user and, if so, prepares
 * the intent that shows it. updateStatus fetches an eligibility result from the service session
 * for usable BASIC accounts and persists it through TsdPreferences, along with the session number
 * it was obtained in. It returns the result's time-to-live when one is set. wantToShowInternal
 * later reads the cached result, combines and masks its timing flags against the trigger point,
 * session count and first-launch tutorial state, and on success stores an intent and a
 * TsdShownCallback in mIntent and mCallback. mResult and mResultObtainedAtSessionNum are a lazily
 * loaded in-memory copy of the persisted values, guarded by the instance lock.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.AccountInfo2;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.engine.oem.JalriDex;
import com.evernote.util.CrashReporter;
import com.evernote.util.AccountUtils;

import app.image.ServiceLevel;

import app.userclient.Promotion;
import app.userclient.TsdEligibility;
import tsd.TsdTiming;
import tsd.TsdType;
import tsd.TsdVariation;

import app.marketing.PromotionManager;

import logging2.Logger2;

import com.evernote.engine.comm.CommEngine;

import placement.PlacementType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TSDProducer extends PromotionsProducer {

    private static boolean DEBUG = true;
    protected static final Logger2 LOGGER = Logger2.forClass(TSDProducer.class);
    /**
     * In-memory copy of the persisted eligibility result. It stays null until refreshFields loads
     * it, and after that it is replaced only by writeTierSelectionDisplayEligibilityResult.
     */
    private TsdEligibility mResult = null;
    /**
     * Session number at which the current result was first seen. wantToShowInternal compares it
     * with the live session number to decide when AFTER_FLE may also count as SUITABLE.
     */
    private long mResultObtainedAtSessionNum = 0;

    /**
     * Listener handed to each TsdShownCallback. Success is only logged, while failure is both
     * logged and sent to the crash reporter as a new exception.
     */
    protected PromotionManager.PromotionsShownListener mPromotionsShownInterface = new PromotionManager.PromotionsShownListener() {
        @Override
        public void onSuccess(List<Promotion> promotions) {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }

        @Override
        public void onFailure() {
            String msg = "mPromotionsShownInterface/errorReportingPromotionsShown - called";
            LOGGER.error(msg, null);
            CrashReporter.reportException(new Exception(msg));
        }
    };

    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Maps the service level to a tracking category. PLUS gives "upgrade_plus", and any level
     * other than BASIC or PLUS falls through to "upgrade_premium". In practice callers pass only
     * BASIC accounts, because they check isUserEligibleForPromotion first.
     */
    private static String getCategory(AccountInfo2 accountInfo) {
        ServiceLevel level = accountInfo.getServiceLevel();
        if (level == ServiceLevel.BASIC) {
            return "upgrade_basic";
        } else if (level == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else {
            return "upgrade_premium";
        }
    }

    /**
     * Separate named preferences for Tracker.trackUniqueEvent, presumably so each unique event is
     * recorded once per install rather than once per fetch.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return AppPreferences.getNamedPreferences(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
    }

    /**
     * Builds the code from the trigger point's string form and the variation's enum name. For
     * example, TARGETED_UPSELL with trigger NOTE_DONE gives "tgtd_" + trigger + "_" + variation
     * name, and every other type uses the "tier_" prefix. A null variation would throw here.
     */
    private String getOfferCode(MessageTrigger.TriggerPoint triggerPoint, TsdType tsdType, TsdVariation tsdVariation) {
        String offerCode;
        if (TsdType.TARGETED_UPSELL.equals(tsdType)) {
            offerCode = "tgtd_" + triggerPoint + "_" + tsdVariation.name();
        } else {
            offerCode = "tier_" + triggerPoint + "_" + tsdVariation.name();
        }
        return offerCode;
    }

    /**
     * Reads straight from preferences on each call, so the result is independent of any producer's
     * cached mResult.
     */
    public static TsdEligibility getTSDEligibilityResult() {
        return TsdPreferences.readResult();
    }

    /**
     * Debug string listing only the optional fields that are set, e.g. "shouldShow:true tsdType:1
     * tsdTimingSet:{ SUITABLE, }".
     */
    private static String getTierEligibilityResultAsString(TsdEligibility eligibility) {
        String msg = "shouldShow:" + eligibility.isShouldShowTsd();

        if (eligibility.isSetTsdType()) {
            msg += " tsdType:" + eligibility.getTsdType().getValue();
        }

        if (eligibility.isSetTsdTiming()) {
            Set<TsdTiming> timingSet = eligibility.getTsdTiming();
            msg += " tsdTimingSet:" + getTsdTimingString(timingSet);
        }

        if (eligibility.isSetTsdVariation()) {
            msg += " tsdVariation:" + eligibility.getTsdVariation().getValue();
        }

        if (eligibility.isSetTimeToLive()) {
            msg += " timeToLive:" + eligibility.getTimeToLive();
        }
        return msg;
    }

    /**
     * Iteration order follows the set, so the listed order is not stable. Any element that matches
     * none of the five known timings, including a null from an unknown stored value, is printed as
     * "null".
     */
    private static String getTsdTimingString(Set<TsdTiming> tsdTimingSet) {
        String msg = "{ ";
        for (TsdTiming tsdTiming : tsdTimingSet) {
            if (tsdTiming.equals(TsdTiming.BEFORE_FLE)) {
                msg += "BEFORE_FLE, ";
            } else if (tsdTiming.equals(TsdTiming.AFTER_FLE)) {
                msg += "AFTER_FLE, ";
            } else if (tsdTiming.equals(TsdTiming.IMMEDIATELY)) {
                msg += "IMMEDIATELY, ";
            } else if (tsdTiming.equals(TsdTiming.NOTE_CLOSE)) {
                msg += "NOTE_CLOSE, ";
            } else if (tsdTiming.equals(TsdTiming.SUITABLE)) {
                msg += "SUITABLE, ";
            } else {
                msg += "null, ";
            }
        }
        msg += "}";
        return msg;
    }

    /**
     * Only BASIC accounts qualify. A null account info and every other level return false.
     */
    private static boolean isUserEligibleForPromotion(@Nullable AccountInfo2 ai) {
        if (ai == null) {
            return false;
        }

        ServiceLevel sl = ai.getServiceLevel();
        if (sl == ServiceLevel.BASIC) {
            return true;
        }

        return false;
    }

    /**
     * Persists a freshly fetched result and decides whether it restarts the session counter. Only
     * an unchanged result, never shown, keeps the older session number, so AFTER_FLE handling
     * keeps counting from the first session it arrived in.
     */
    private synchronized void writeTierSelectionDisplayEligibilityResult(Account2 acct, TsdEligibility newResult) {

        // Guarantees mResult is non-null before its fields are compared below, because readResult
        // always returns an object.
        refreshFields();

        // Find out what session number it is
        //   If tracking is not enabled, increment by one
        long sessionNumber = acct.getAsyncExecutor().getSessionNumber();
        // A session number of 0 is treated as 1. With tracking disabled the number is bumped once
        // more, so executor value 0 becomes 2 and value 5 becomes 6.
        if (sessionNumber == 0) {
            sessionNumber = 1;
        }
        if (!Tracker.isTrackingEnabled()) {
            sessionNumber = sessionNumber + 1;
        }

        // Only the shouldShow flag feeds sameResult. Timing, variation and type are compared
        // separately below.
        boolean sameResultShouldShow = newResult.isShouldShowTsd() == mResult.isShouldShowTsd();
        boolean sameResult = sameResultShouldShow;

        // A result that has already been shown is treated as a new one
        if (TsdPreferences.isShown()) {
            sameResult = false;
        }
        // Mark the result as not shown
        TsdPreferences.setShown(false, true);

        // Check the timing
        // Check the variation
        // Check the TsdType
        boolean sameResultTiming = (newResult.isSetTsdTiming() == mResult.isSetTsdTiming()) &&
                ((!newResult.isSetTsdTiming()) || (newResult.getTsdTiming().equals(mResult.getTsdTiming())));
        boolean sameResultVariation = (newResult.isSetTsdVariation() == mResult.isSetTsdVariation()) &&
                ((!newResult.isSetTsdVariation()) || (newResult.getTsdVariation().equals(mResult.getTsdVariation())));
        boolean sameResultType = (newResult.isSetTsdType() == mResult.isSetTsdType()) &&
                ((!newResult.isSetTsdType()) || (newResult.getTsdType().equals(mResult.getTsdType())));

        // Compare the old to the new
        boolean checkOriginalSessionNumber = sameResult && sameResultTiming && sameResultVariation && sameResultType;

        if (!checkOriginalSessionNumber) {
            mResultObtainedAtSessionNum = sessionNumber;
        }
        // saveResult fills missing type, timing and variation with defaults on newResult itself.
        // Because newResult is assigned afterwards, mResult always carries those three fields.
        TsdPreferences.saveResult(newResult, mResultObtainedAtSessionNum);
        mResult = newResult;
    }

    /**
     * Loads the cache only once. Later calls do nothing, even if preferences change through the
     * static helpers.
     */
    public synchronized void refreshFields() {
        if (mResult == null) {
            mResult = TsdPreferences.readResult();
            mResultObtainedAtSessionNum = TsdPreferences.getLaunchCount();
        }
    }

    @Override
    protected long updateStatus(Context context, final Account2 acct) {
        // Every exit path that produces no time-to-live returns the same -2.
        if (!acct.isUsable()) {
            return -2L;
        }

        if (!isUserEligibleForPromotion(acct.getAccountInfo())) {
            return -2L;
        }

        if (JalriDex.getInstance().isNativePromoBlocked()) {
            return -2L;
        }

        try {

            AccountInfo2 ai = acct.getAccountInfo();

            // Makes a network call through the session. Any exception it throws is caught below,
            // logged, and turned into -2.
            TsdEligibility eligibilityResult = EvernoteService.getSession(Evernote.getAppContext(), ai).getTsdEligibility();
            if (eligibilityResult == null) {
                return -2L;
            }
            LOGGER.debug("EligibilityResult from server: " + getTierEligibilityResultAsString(eligibilityResult), null);
            // Must run before the message-state reset below, which relies on the result being
            // persisted and marked unshown.
            writeTierSelectionDisplayEligibilityResult(acct, eligibilityResult);

            if (eligibilityResult.isShouldShowTsd()) {
                // Resets the dialog card to NOT_SHOWN so a card completed earlier does not block a
                // new positive result in wantToShowInternal.
                MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.TIER_SELECTION_DIALOG, MessageCard.CardState.NOT_SHOWN, false);
            }

            // Track what timing the server provided
            if (eligibilityResult.isSetTimeToLive()) {
                final Set<TsdTiming> timingSet = eligibilityResult.getTsdTiming();
                if (timingSet != null) {
                    if (timingSet.contains(TsdTiming.IMMEDIATELY)) {
                        Tracker.trackUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "immediate");
                    } else if (timingSet.contains(TsdTiming.SUITABLE)) {
                        Tracker.trackUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "suitable");
                    }
                } else {
                    Tracker.trackUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "empty_timings");
                }
                // Only a result with a time-to-live produces a non-negative return value. Without
                // it, the method falls through to -2 even on success.
                return eligibilityResult.getTimeToLive();
            }
        } catch (Exception e) {
            LOGGER.error("updateStatus error", e);
        }
        return -2L;
    }

    @Override
    public boolean wantToShowInternal(Context context, Account2 account, MessageTrigger.TriggerPoint triggerPoint, boolean showPopups) {

        // Determine if this user is eligible
        if (!isUserEligibleForPromotion(account.getAccountInfo())) {
            return false;
        }

        String category = getCategory(account.getAccountInfo());

        // A missing preference counts as enabled.
        final boolean isTsdDisabled = !AppPreferences.getBoolean("pricing_event_enabled", true);
        if ((isTsdDisabled)) {
            return false;
        }

        // Make sure a fullscreen placement is not already active
        if (CommEngine.getInstance().isShowing(PlacementType.FULLSCREEN)) {
            return false;
        }

        // Ensures mResult is loaded, since it may not have been fetched in this process yet.
        refreshFields();

        final Set<TsdTiming> resultTimingSet = mResult.getTsdTiming();
        if (resultTimingSet == null || resultTimingSet.isEmpty()) {
            return false;
        }
        // Works on a copy, because the masking below removes entries and must not alter the cached
        // result.
        final Set<TsdTiming> showTimingSet = new HashSet<>(resultTimingSet);

        // Find out what session number it is
        long sessionNumber = account.getAsyncExecutor().getSessionNumber();

        boolean isEventSkittle = false;
        Tutorial eventsTutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
        // Treated as the event skittle only while the first-launch tutorial exists, is not
        // completed, and Evernote.isProcessing() is true.
        if (eventsTutorial != null && !eventsTutorial.isCompleted() && Evernote.isProcessing()) {
            isEventSkittle = true;
        }

        // Once a later session than the one the result was obtained in is reached,
        //  AFTER_FLE also allows SUITABLE
        boolean showAfterFleResult = (mResultObtainedAtSessionNum + 1 <= sessionNumber);
        if (!Evernote.isProcessing() && (showTimingSet.contains(TsdTiming.AFTER_FLE) && showAfterFleResult) && (!showTimingSet.contains(TsdTiming.SUITABLE))) {
            showTimingSet.add(TsdTiming.SUITABLE);
        }

        // Check if the promo has been turned off either by the server or the user
        if (JalriDex.getInstance().isNativePromoBlocked()) {
            return false;
        }

        // Check the shouldShowTSD flag set by the server
        if (!mResult.isShouldShowTsd()) {
            return false;
        }

        // Skip if the result has already been shown or
        //    the user has already completed this message card
        if (showPopups && TsdPreferences.isShown()) {
            return false;
        }
        if (MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.TIER_SELECTION_DIALOG).equals(MessageCard.CardState.COMPLETE)) {
            return false;
        }

        // If the both IMMEDIATELY and SUITABLE flags are set, then just treat it as immediate
        if (showTimingSet.contains(TsdTiming.SUITABLE) && showTimingSet.contains(TsdTiming.IMMEDIATELY)) {
            showTimingSet.remove(TsdTiming.SUITABLE);
        }

        // Mask out some timings based on other timings and the event skittle status
        boolean contains_BEFORE_FLE = showTimingSet.contains(TsdTiming.BEFORE_FLE);

        // BEFORE_FLE takes precedence over SUITABLE only during the event skittle
        if (contains_BEFORE_FLE) {
            if (showTimingSet.contains(TsdTiming.SUITABLE)) {
                if (isEventSkittle) {
                    showTimingSet.remove(TsdTiming.SUITABLE);
                } else {
                    showTimingSet.remove(TsdTiming.BEFORE_FLE);
                }
            } else if (showTimingSet.contains(TsdTiming.IMMEDIATELY)) {
                showTimingSet.remove(TsdTiming.BEFORE_FLE);
            }
        }

        // SUITABLE and IMMEDIATELY take precedence over AFTER_FLE
        if (showTimingSet.contains(TsdTiming.AFTER_FLE)) {
            if (showTimingSet.contains(TsdTiming.SUITABLE)) {
                showTimingSet.remove(TsdTiming.AFTER_FLE);
            } else if (showTimingSet.contains(TsdTiming.IMMEDIATELY)) {
                showTimingSet.remove(TsdTiming.AFTER_FLE);
            }
        }

        // Based on the trigger point and the server provided timing options, we may decide
        //  to show a card now in the current session
        boolean shouldShow = false;
        TsdTiming launchPoint = null;

        // IMMEDIATELY, then BEFORE_FLE, show whatever the trigger point is, but only when tracking
        // is enabled. Otherwise the trigger point picks the matching timing.
        boolean result_includes_IMMEDIATELY = showTimingSet.contains(TsdTiming.IMMEDIATELY);
        if (result_includes_IMMEDIATELY) {
            shouldShow = Tracker.isTrackingEnabled();
            if (shouldShow) {
                launchPoint = TsdTiming.IMMEDIATELY;
            }
        } else if (contains_BEFORE_FLE) {
            shouldShow = Tracker.isTrackingEnabled();
            if (shouldShow) {
                launchPoint = TsdTiming.BEFORE_FLE;
            }
        } else {
            switch (triggerPoint) {
                case BEFORE_FLE:
                    if (contains_BEFORE_FLE) {
                        shouldShow = true;
                        launchPoint = TsdTiming.BEFORE_FLE;
                    }
                    break;
                case AFTER_FLE:
                    if (showTimingSet.contains(TsdTiming.AFTER_FLE) || showTimingSet.contains(TsdTiming.SUITABLE)) {
                        shouldShow = true;
                        launchPoint = TsdTiming.AFTER_FLE;
                    }
                    break;
                // With timings NOTE_CLOSE and SUITABLE, the NOTE_DONE case first sets the launch
                // point to NOTE_CLOSE, then falls through and overwrites it with SUITABLE.
                case NOTE_DONE:
                    if (showTimingSet.contains(TsdTiming.NOTE_CLOSE)) {
                        shouldShow = true;
                        launchPoint = TsdTiming.NOTE_CLOSE;
                    }
                    // SUITABLE or AFTER_FLE still override NOTE_CLOSE
                case MAIN_ACTIVITY:
                case OTHER:
                case ACTIVITY_RESULT:
                    if (showTimingSet.contains(TsdTiming.SUITABLE) || showTimingSet.contains(TsdTiming.AFTER_FLE)) {
                        shouldShow = true;
                        launchPoint = TsdTiming.SUITABLE;
                    }
                    break;
            }
        }

        if (!shouldShow) {
            return false;
        }

        // The offer code is built twice. The first one feeds resolveTsdVariation, and the second
        // is rebuilt with the variation it returns, so the code matches the variation actually
        // shown.
        TsdVariation variation = mResult.getTsdVariation();
        TsdType tsdType = mResult.getTsdType();
        String offerCode = getOfferCode(triggerPoint, tsdType, variation);
        variation = NewTierCarouselActivity.resolveTsdVariation(account.getAccountInfo(), variation, offerCode);
        offerCode = getOfferCode(triggerPoint, tsdType, variation);

        // The callback records the final offer code and the tracking category for use once the
        // display starts.
        PromotionsProducer.ShownCallback callback = new TsdShownCallback(offerCode, category, tsdType, account, mPromotionsShownInterface);

        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            mIntent = NewTierCarouselActivity.buildTsdIntent(context, launchPoint, variation, tsdType, offerCode);
        } else {
            mIntent = NewTierCarouselActivity.buildTsdIntent(context, launchPoint, variation, tsdType, offerCode);
        }
        // Both inherited fields are set only on this success path. Every false return leaves them
        // untouched.
        mCallback = callback;
        return true;
    }

    /**
     * What showDialog reports once the display has started: the offer code and category it is
     * tracked under, the kind of display (which promotion ids are marked shown) and the account.
     */
    static class TsdShownCallback implements PromotionsProducer.ShownCallback {
        final String offerCode;
        final String category;
        final TsdType tsdType;
        final Account2 account;
        final PromotionManager.PromotionsShownListener shownListener;

        TsdShownCallback(String offerCode, String category, TsdType tsdType, Account2 account,
                         PromotionManager.PromotionsShownListener shownListener) {
            this.offerCode = offerCode;
            this.category = category;
            this.tsdType = tsdType;
            this.account = account;
            this.shownListener = shownListener;
        }
    }

    /**
     * Static accessors for the persisted eligibility state in the private "PREF_TSD_PRODUCER"
     * file. Each accessor that touches the stored result synchronizes on the class, so reads and
     * writes from different producers are serialized.
     */
    public static class TsdPreferences {
        static {
            String tag = TsdPreferences.class.getSimpleName();
            Logger2.forTag(tag);
        }

        /**
         * Returns the session number stored alongside the last saved result, or 0 if none was
         * saved.
         */
        public static synchronized long getLaunchCount() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());

            return prefs.getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0);
        }

        public static SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences("PREF_TSD_PRODUCER", Context.MODE_PRIVATE);
        }

        /**
         * Returns whether the TSD has been shown.
         */
        public static synchronized boolean isShown() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            return prefs.getBoolean("TSD_IS_SHOWN", false);
        }

        /**
         * shouldSave true commits synchronously and checks the outcome. A failed commit throws
         * when the features check is enabled, and is otherwise only reported. With false, the
         * write is applied asynchronously and no failure is seen.
         */
        public static synchronized void setShown(boolean shown, boolean shouldSave) {

            SharedPreferences prefs = getPreferences(Evernote.getAppContext());

            SharedPreferences.Editor editEditor = prefs.edit();
            editEditor.putBoolean("TSD_IS_SHOWN", shown);
            if (shouldSave) {
                if (!editEditor.commit()) {
                    RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                    if (AccountUtils.features().isEnabled()) {
                        throw e;
                    } else {
                        CrashReporter.reportException(e);
                    }
                }
            } else {
                editEditor.apply();
            }
        }

        /**
         * Changes the passed result by filling defaults for unset fields, REGULAR_TSD, {SUITABLE}
         * and FULLSCREEN3BUTTONS_DEFAULT, so callers see the same values that were stored.
         */
        public static synchronized void saveResult(TsdEligibility result, long sessionNumber) {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            SharedPreferences.Editor editEditor = prefs.edit();

            editEditor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", sessionNumber);

            boolean shouldShowTSD = result.isShouldShowTsd();
            editEditor.putBoolean("TSD_SHOULD_SHOW", shouldShowTSD);

            if (!result.isSetTsdType()) {
                result.setTsdType(TsdType.REGULAR_TSD);
            }
            editEditor.putInt("TSD_TYPE", result.getTsdType().getValue());

            if (!result.isSetTsdTiming()) {
                HashSet<TsdTiming> tsdTimingSet = new HashSet<>();
                tsdTimingSet.add(TsdTiming.SUITABLE);
                result.setTsdTiming(tsdTimingSet);
            }

            Set<TsdTiming> tsdTimingSet = result.getTsdTiming();
            // SharedPreferences only stores string sets, so each timing is saved as its integer
            // value in decimal text, and readResult parses it back.
            HashSet<String> tsdTimingStringSet = new HashSet<>();
            for (TsdTiming timing : tsdTimingSet) {
                tsdTimingStringSet.add(Integer.toString(timing.getValue()));
            }
            editEditor.putStringSet("TSD_TIMING", tsdTimingStringSet);

            if (!result.isSetTsdVariation()) {
                result.setTsdVariation(TsdVariation.FULLSCREEN3BUTTONS_DEFAULT);
            }
            editEditor.putInt("TSD_VARIATION", result.getTsdVariation().getValue());

            if (result.isSetTimeToLive()) {
                long ttl = result.getTimeToLive();
                editEditor.putLong("TSD_TTL", ttl);
            } else {
                // Removing the key means readResult later falls back to a time-to-live of 0.
                editEditor.remove("TSD_TTL");
            }

            // Commit failure follows the same throw-or-report rule as setShown.
            if (!editEditor.commit()) {
                RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                if (AccountUtils.features().isEnabled()) {
                    throw e;
                } else {
                    CrashReporter.reportException(e);
                }
            }
        }

        public static synchronized TsdEligibility readResult() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());

            TsdEligibility eligibilityResults = new TsdEligibility();

            boolean shouldShow = prefs.getBoolean("TSD_SHOULD_SHOW", false);
            eligibilityResults.setShouldShowTsd(shouldShow);

            // -1 marks an absent key and leaves the type unset. A stored value with no matching
            // enum constant gives whatever findByValue returns.
            int tsdTypeValue = prefs.getInt("TSD_TYPE", -1);
            if (tsdTypeValue != -1) {
                TsdType tsdType = TsdType.findByValue(tsdTypeValue);
                eligibilityResults.setTsdType(tsdType);
            }

            Set<String> tsdTimingStringSet = prefs.getStringSet("TSD_TIMING", new HashSet<String>());
            // An empty or missing timing set leaves timing unset. wantToShowInternal then returns
            // false for lack of timings.
            if (tsdTimingStringSet != null && !tsdTimingStringSet.isEmpty()) {
                HashSet<TsdTiming> tsdTimingSet = new HashSet<>();
                for (String str : tsdTimingStringSet) {
                    tsdTimingSet.add(TsdTiming.findByValue(Integer.valueOf(str)));
                }
                eligibilityResults.setTsdTiming(tsdTimingSet);
            }

            int tsdVariationVal = prefs.getInt("TSD_VARIATION", -1);
            if (tsdVariationVal != -1) {
                TsdVariation tsdVariation = TsdVariation.findByValue(tsdVariationVal);
                eligibilityResults.setTsdVariation(tsdVariation);
            }

            // The time-to-live is always set on the returned object, defaulting to 0 when the key
            // is absent.
            long ttl = prefs.getLong("TSD_TTL", 0);
            eligibilityResults.setTimeToLive(ttl);

            return eligibilityResults;
        }
    }

    /**
     * Always true, so this producer's status is always updated from the background task.
     */
    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

}
