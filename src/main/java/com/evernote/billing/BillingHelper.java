package com.evernote.billing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.utils.GeneralUtils;

import logging2.Logger2;

/**
 * Keeps the billing alarm of an account: the alarm (a broadcast to BillingHelper$BillingAlarmReceiver, request code 0)
 * re-checks an unfinished purchase. Billing in this build is a stand-in that answers "unpaid" (BillingUtilNoOp hands
 * out NO_OP): there is never a purchase to re-check, so setAlarm leaves no billing alarm standing.
 */
public class BillingHelper {

    private static final Logger2 LOG = Logger2.forClass(BillingHelper.class);

    static final String ALARM_RECEIVER = "com.evernote.billing.BillingHelper$BillingAlarmReceiver";

    /** The helper of an account without billing. */
    public static final BillingHelper NO_OP = new BillingHelper();

    protected BillingHelper() {
    }

    /** Whether an unfinished purchase waits to be re-checked by the alarm: never, without billing. */
    protected boolean hasPendingPurchase(Context context) {
        return false;
    }

    /**
     * Sets the billing alarm for a pending purchase (a daily inexact re-check), or cancels a standing one when no
     * purchase is pending.
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, ALARM_RECEIVER));
        if (hasPendingPurchase(context)) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true));
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, android.os.SystemClock.elapsedRealtime()
                    + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
            LOG.info("setAlarm(): billing re-check scheduled", null);
        } else {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_NO_CREATE, true));
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                LOG.info("setAlarm(): no pending purchase, billing alarm cancelled", null);
            }
        }
    }
}
