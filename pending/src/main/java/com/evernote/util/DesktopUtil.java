package com.evernote.util;

import android.app.Activity;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;

import java.util.concurrent.TimeUnit;

import logging2.Logger2;

/**
 * The desktop-app promotion: the email with the desktop download link, and the cool down shared by
 * the search upsells.
 */
public class DesktopUtil {
    static final Logger2 LOGGER = Logger2.forClass(DesktopUtil.class);

    /**
     * Sends the account the desktop download email on a background thread; the thread skips it when
     * one went out in the last 72 hours. The screen and the flag (true when the user asked for it
     * from a card) are not read: the caller tells the user itself.
     */
    public static void sendDesktopEmail(Activity activity, Account2 account, boolean fromUserAction) {
        new UpsellEmailThread(account).start();
    }

    /**
     * The search upsell dialog and the doc search upsell each mark AppPrefs.docSearchGlobalCoolDownTime
     * when shown; another may show once a day (the doc search upsell's own period) has passed.
     */
    public static boolean hasGlobalCoolDownElapsed() {
        return AppPrefs.docSearchGlobalCoolDownTime.isOlderThan(TimeUnit.HOURS.toMillis(24));
    }
}
