package com.evernote.client.gtm.tests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evernote.client.Account2;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;

import java.util.concurrent.TimeUnit;

import logging2.Logger2;

/**
 * Whether this device is asked to rate the app (the overall-ratings card, OverallRatingsCard): the
 * control group never is; the rater group is, once the user has used the app for a while and kept
 * some notes, and as long as the card was not dismissed or answered.
 */
public class AppRaterTest extends ExperimentTest<AppRaterTest.Group> {

    private static final Logger2 LOGGER = Logger2.forTag("AppRaterTest");

    /** How long the app must be installed before it asks for a rating. */
    static final long MIN_INSTALLED_MILLIS = TimeUnit.DAYS.toMillis(7);
    /** How many notes the account must hold before the app asks for a rating. */
    static final int MIN_NOTES = 5;

    public enum Group {
        A_CONTROL,
        B_APP_RATER
    }

    public AppRaterTest() {
        super(ExperimentKey.APP_RATER_TEST, Group.class);
    }

    /** The group of this device (or the group set by hand on the split-test screen). */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.APP_RATER_TEST);
    }

    /**
     * True when the rating card of cardKey should be offered to the account: the device is in the
     * rater group, the card was never dismissed nor answered, the account is signed in with enough
     * notes, and the app has been installed long enough.
     */
    public static boolean shouldEnableAppRaterMessage(Context context, Account2 account, MessageCard.CardKey cardKey) {
        if (getGroup() != Group.B_APP_RATER) {
            return false;
        }
        MessageCard.CardState state = MessageManager.getInstance().getMessageState(cardKey);
        if (state == MessageCard.CardState.DISMISSED
                || state == MessageCard.CardState.USER_DISMISSED
                || state == MessageCard.CardState.DISMISSED_FOREVER
                || state == MessageCard.CardState.ACTION_TAKEN
                || state == MessageCard.CardState.COMPLETE) {
            return false;
        }
        if (account == null || !account.isLoggedIn() || account.info().getNoteCount() < MIN_NOTES) {
            return false;
        }
        return installedMillis(context) >= MIN_INSTALLED_MILLIS;
    }

    /** How long the app has been installed; 0 when the package manager does not say. */
    private static long installedMillis(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return System.currentTimeMillis() - info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("installedMillis(): package not found", e);
            return 0L;
        }
    }

    @Override
    public Group getDefaultGroup() {
        return Group.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}
