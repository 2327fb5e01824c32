/*
 * Adapts a one-argument callback to PayWallChecker.onScheduleRepeatCount. The checker, callback,
 * dismissed flag and activity are captured at construction, and each received value is passed
 * along as the count.
 */
package com.evernote.task.paywall;

import android.app.Activity;

import app.functional.UnaryFunction;

public final class PayWallCallbackInvoker implements UnaryFunction {
    public final PayWallChecker host;
    public final PayWallChecker.PayWallCallback item;
    public final boolean dismissed;
    public final Activity activity;

    public PayWallCallbackInvoker(PayWallChecker host, PayWallChecker.PayWallCallback item, boolean dismissed, Activity activity) {
        this.host = host;
        this.item = item;
        this.dismissed = dismissed;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object t) {
        PayWallChecker.onScheduleRepeatCount(
                this.host, this.item, this.dismissed, this.activity, (Integer) t);
        return null;
    }
}
