/*
 * Plan callback that logs a task paywall repeat_task_show event when the result is false and does
 * nothing when it is true.
 */
package com.evernote.task.paywall;

import com.evernote.client.tracker.Tracker;

import dalrirex.DalriRexController;

public final class RepeatTaskShowListener implements DalriRexController.PlanCallback {
    public final PayWallChecker parent;

    public RepeatTaskShowListener(PayWallChecker repeatTaskCallback) {
        this.parent = repeatTaskCallback;
    }

    @Override
    public final void onPlanResult(boolean result) {
        if (!result) {
            Tracker.trackEvent("task", "paywall", "repeat_task_show", null);
        }
    }
}
