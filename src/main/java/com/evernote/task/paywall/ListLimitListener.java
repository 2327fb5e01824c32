/*
 * Plan callback that logs a task paywall event when the result is false, choosing the label from
 * the checker's tier; a true result logs nothing.
 */
package com.evernote.task.paywall;

import com.evernote.client.tracker.Tracker;

import app.image.ServiceLevel;

import dalrirex.DalriRexController;

public final class ListLimitListener implements DalriRexController.PlanCallback {
    public final PayWallChecker parent;

    public ListLimitListener(PayWallChecker listLimitCallback) {
        this.parent = listLimitCallback;
    }

    @Override
    public final void onPlanResult(boolean result) {
        PayWallChecker listLimitCallback = this.parent;
        if (!result) {
            // BUSINESS and PRO tiers log list_limit_pro; any other tier, for example BASIC or
            // PREMIUM, logs more_list.
            if (listLimitCallback.tier != ServiceLevel.BUSINESS && listLimitCallback.tier != ServiceLevel.PRO) {
                Tracker.trackEvent("task", "paywall", "more_list", null);
            } else {
                Tracker.trackEvent("task", "paywall", "list_limit_pro", null);
            }
        }
    }
}
