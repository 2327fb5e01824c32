/*
 * Static helpers for the desktop promo cards: one sends in-app messaging events under a fixed
 * label, and the other decides whether an account may see the promo.
 */
package com.evernote.messages;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import logging2.Logger2;

public class DesktopPromoHelper {
    protected static final Logger2 LOGGER = Logger2.forClass(DesktopPromoHelper.class);

    public static void trackAction(String str) {
        // TextUtils.isEmpty also covers null, so a missing action only logs a warning.
        if (TextUtils.isEmpty(str)) {
            LOGGER.warn("trackEvent - action param is empty; aborting", null);
        } else {
            Tracker.trackEvent("in_app_messaging", str, "card_desktop_promo-var1a");
        }
    }

    /**
     * Returns true only for an active account whose account info allows a desktop upsell.
     */
    public static boolean isUserGroupAllowed(@NonNull Account2 accountInfo) {
        if (!accountInfo.isActive()) {
            LOGGER.debug("userGroupAllowedToSeeCard - no account info, returning false", null);
            return false;
        } else if (!accountInfo.getAccountInfo().canUpsellDesktop()) {
            LOGGER.debug("userGroupAllowedToSeeCard - not allowed to upsell desktop, returning false", null);
            return false;
        } else {
            return true;
        }
    }
}
