/*
 * Reads the upload-limit end date from an account's info to format a billing date and to count
 * days, and handles the end of a billing cycle. At a cycle's end, onBillingCycleEnd clears the
 * quota-reached dialog flag. It then hands the account to MessageManager's dialog status update
 * for the premium speedbump context.
 */
package com.evernote.util;

import logging2.Logger2;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.messages.MessageCard.CardShowContext;
import com.evernote.messages.MessageManager;

public class BillingCycleUtil {

    protected final static Logger2 LOG = Logger2.forClass(BillingCycleUtil.class);

    public static String getBillingDateText(Context context, AccountInfo2 aInfo) {

        String dateText = "";


        // A missing account info yields an empty string rather than null, so the result can be
        // displayed directly.
        if (aInfo == null)
            return dateText;

        long baseDate = aInfo.getUploadLimitEnd();

        // Format date
        dateText = TimeUtils.formatWithFormatters(context, baseDate);

        return dateText;
    }

    public static int getDaysRemainingInCycle(Account2 account) {
        // Inactive accounts report zero days without reading account info.
        if (!account.isActive()) {
            return 0;
        }
        AccountInfo2 aInfo = account.getAccountInfo();
        long today = System.currentTimeMillis();
        long billingCycleBaseday = aInfo.getUploadLimitEnd();

        long deltaDays = TimeUtils.daysBetween(billingCycleBaseday, today);
        // A negative day count from daysBetween is clamped here, so the result is never below
        // zero.
        if (deltaDays < 0)
            return (int) 0;

        return (int) deltaDays;
    }

    public static void onBillingCycleEnd(Account2 account) {
        if (!Evernote.isOfflineMode()) {
            LOG.debug("onBillingCycleEnd", null);
        }
        AccountInfo2 aInfo = account.getAccountInfo();

        // Reset the notification flag
        aInfo.setProQuotaReachedDialogShown(false);

        // Show a notification if applicable
        MessageManager.getInstance().updateDialogStatus(account, CardShowContext.SPEEDBUMP_PREMIUM);
    }
}
