package com.evernote.util;

import android.app.Activity;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;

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
     * Decides once per account whether the desktop upsell is wanted, and marks the check done: it is while no
     * desktop download email went out and the account's resell date (when one is set) has come.
     */
    public static void checkDesktopUpsell(Account2 account) {
        AccountInfo2 info = account.getAccountInfo();
        if (info.isDesktopUpsellCheckDone()) {
            return;
        }
        long resellDate = info.getDesktopUpsellResellDate();
        boolean active = info.getDesktopInstallEmailSent() <= 0
                && (resellDate <= 0 || resellDate <= System.currentTimeMillis());
        LOGGER.debug("checkDesktopUpsell - upsell active = " + active, null);
        info.setDesktopUpsellCheckActive(active);
        info.setDesktopUpsellCheckDone(true);
    }

    /**
     * A check that ended with no upsell is made again once the account's resell date has come, so the desktop
     * cards may come back then.
     */
    public static void refreshStatus(Account2 account) {
        AccountInfo2 info = account.getAccountInfo();
        long resellDate = info.getDesktopUpsellResellDate();
        if (info.isDesktopUpsellCheckDone() && !info.isDesktopUpsellCheckActive()
                && resellDate > 0 && resellDate <= System.currentTimeMillis()) {
            LOGGER.debug("refreshStatus - resell date has come; checking again", null);
            info.setDesktopUpsellResellDate(0);
            info.setDesktopUpsellCheckDone(false);
        }
    }

    /** Brings the account's desktop upsell flags in line (runs the check when it is not done). */
    public static void syncStatus(Account2 account) {
        checkDesktopUpsell(account);
    }

    /** The desktop education stack was gone through: the upsell is no longer wanted for the account. */
    public static void onDesktopEducationComplete(Account2 account, String caller) {
        LOGGER.debug("onDesktopEducationComplete - called from " + caller, null);
        AccountInfo2 info = account.getAccountInfo();
        info.setDesktopUpsellCheckActive(false);
        info.setDesktopUpsellCheckDone(true);
    }

    /** The desktop promotion reached the account: the download email went out, or its education was completed. */
    public static boolean hasDesktopPromoShown(Account2 account) {
        AccountInfo2 info = account.getAccountInfo();
        return info.getDesktopInstallEmailSent() > 0
                || (info.isDesktopUpsellCheckDone() && !info.isDesktopUpsellCheckActive());
    }

    /** Sessions that must pass between two upsells measured by hasSessionCountElapsed. */
    static final long SESSIONS_BETWEEN_UPSELLS = 5;

    /**
     * Enough sessions of the account passed since the session count saved under [key] (AppPreferences.save, when
     * the last upsell was shown): true when none was saved.
     */
    public static boolean hasSessionCountElapsed(Account2 account, String key) {
        long saved = com.evernote.AppPreferences.getLong(key, -1);
        if (saved < 0) {
            return true;
        }
        return account.getAsyncExecutor().getSessionCount() - saved >= SESSIONS_BETWEEN_UPSELLS;
    }

    /**
     * The search upsell dialog and the doc search upsell each mark AppPrefs.docSearchGlobalCoolDownTime
     * when shown; another may show once a day (the doc search upsell's own period) has passed.
     */
    public static boolean hasGlobalCoolDownElapsed() {
        return AppPrefs.docSearchGlobalCoolDownTime.isOlderThan(TimeUnit.HOURS.toMillis(24));
    }
}
