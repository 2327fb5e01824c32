package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;

import java.util.Date;
import java.util.Random;

import logging2.Logger2;

/**
 * Each constant spreads users over a window from startTime (epoch milliseconds) to startTime +
 * span, giving one tenth of the window to each user-id bucket.
 */
public enum PhasedRollout {

    EMAIL_CONFIRMATION(1400094000000L, TimeUtils.daysToMillis(16), "EmailConf"),
    DAY_7_REENGAGEMENT(1409875200000L, TimeUtils.daysToMillis(8), "Day7Reengage"),
    REENGAGEMENT_NOTIFICATIONS(1433854800000L, TimeUtils.daysToMillis(16), "ReNotification");

    protected static final Logger2 LOGGER = Logger2.forTag(PhasedRollout.class.getSimpleName());

    private static final boolean isDebugBuild = !Evernote.isOfflineMode() ;

    private long startTime;

    private long span;

    /**
     * Prefix of the preference that stores the millisecond time at which the PhasedRollout starts for the user
     */
    private String pref;

    PhasedRollout(long startTime, long span, String pref) {
        this.startTime = startTime;
        this.span = span;
        this.pref = pref;
    }

    /**
     * @return {True} if the phased rollout test option is on, if {@link #startTime} + {@link #span} has passed,
     * or if the current time has reached the user's eligible time
     */
    public boolean eligibleToProceed(final Context context, final Account2 account) {
        // Checks run in order: the test option, then the whole window having elapsed, then the
        // per-user time, which may be chosen and stored on first call.
        final boolean disabled = AppPrefs.TestPrefs.disablePhasedRollout.getValue();
        if (disabled) {
            if (isDebugBuild) {
                LOGGER.verbose("eligibleToProceed - pref = " + pref
                        + ": DISABLE_PHASED_ROLLOUT test option on; returning true", null);
            }
            return true;
        }

        if (System.currentTimeMillis() >= startTime + span) {
            if (isDebugBuild) {
                LOGGER.verbose("eligibleToProceed - pref = " + pref
                        + ": current time is greater than startTime + span; returning true", null);
            }
            return true;
        }

        final long eligibleTime = getEligibleTime(context, account);
        boolean isEligible = System.currentTimeMillis() >= eligibleTime;
        if (isDebugBuild) {
            LOGGER.verbose("eligibleToProceed - pref = " + pref + ": notification =  " + name()
                    + "; isEligible = " + isEligible
                    + "; eligible time = " + new Date(eligibleTime), null);
        }
        return isEligible;
    }

    /**
     * If the start time preference for this object doesn't exist yet, chooses a time between
     * {@link #startTime} and {@link #startTime} + {@link #span} at which the rollout takes place and stores it
     */
    public long getEligibleTime(final Context context, final Account2 account) {
        final String startOptionKey = pref + "_start";
        // -1 marks a missing value. Any stored value above 0 is returned as is, so a user's time
        // stays fixed across launches.
        final long prevStart = AppPreferences.getAppPreferences(context).getLong(startOptionKey, -1);
        // If nothing is stored yet, a time between startTime and startTime + span
        // is chosen and stored as the new start.
        if (prevStart > 0) {
            return prevStart;
        }

        final Random random = new Random();

        int mid = 0;
        // An override id of -1 keeps the real user id. An unparseable override is logged and also
        // keeps it.
        if (account.isActive()) {
            mid = account.getUserId();

            if (AppPrefs.TestPrefs.onboardingOverrideUserId.getValue() != null) {
                try {
                    int overriddenMid = Integer.parseInt(AppPrefs.TestPrefs.onboardingOverrideUserId.getValue());
                    if (overriddenMid != -1) {
                        mid = overriddenMid;
                        LOGGER.info("getUserId - user id has been overridden", null);
                    }
                } catch (Throwable e) {
                    LOGGER.error("getUserId - couldn't parse override user id: ", e);
                }
            }
        } else {
            //generate the random number to simulate MID when the user is not active
            mid = random.nextInt(9);
        }


        // The last digit of mid picks a tenth of span, and a random offset falls inside that
        // tenth. With span 1000 and user id 1234: 4 * 100 + 0..99, giving startTime + 400..499.
        // Inactive accounts draw mid from 0–8. span / 10 must be positive and fit in an int, or
        // nextInt throws IllegalArgumentException. A negative user id gives a negative remainder
        // and a time before startTime.
        final long newPrevStart = startTime + ((mid % 10) * (span / 10))
                + random.nextInt((int) (span / 10));

        if (isDebugBuild) {
            LOGGER.verbose("chooseStartTime - pref = " + pref + ": returning startTime = " + newPrevStart, null);
        }

        LOGGER.info("getEligibleTime - pref = " + pref + ": setting a PhasedRollout time = "
                + new Date(newPrevStart), null);

        final SharedPreferences.Editor editor =
                AppPreferences.getAppPreferences(context).edit();
        // apply() writes asynchronously. The value is returned directly, so this call does not
        // wait for the write.
        editor.putLong(startOptionKey, newPrevStart).apply();
        return newPrevStart;
    }
}
