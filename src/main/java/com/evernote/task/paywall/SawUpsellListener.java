/*
 * Stateless plan callback shared through INSTANCE, with a private constructor; on a false result
 * it logs a saw_upsell event for repeat_schedule under the paywall category.
 */
package com.evernote.task.paywall;

import com.evernote.client.tracker.Tracker;

import dalrirex.DalriRexController;

public final class SawUpsellListener implements DalriRexController.PlanCallback {
    public static final SawUpsellListener INSTANCE = new SawUpsellListener();

    private SawUpsellListener() {
    }

    @Override
    public final void onPlanResult(boolean result) {
        if (!result) {
            Tracker.trackEvent("paywall", "saw_upsell", "repeat_schedule", null);
        }
    }
}
