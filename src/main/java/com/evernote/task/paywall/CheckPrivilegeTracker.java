/*
 * Runs when the paywall dialog's secondary action is clicked and logs a task check_privilege event
 * tagged with the activity's source name, which follows its payWallType.
 */
package com.evernote.task.paywall;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.evernote.client.tracker.Tracker;

class CheckPrivilegeTracker
        implements Function0<Unit> {

    final ABTestDialogConfigurer configurer;

    CheckPrivilegeTracker(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Unit invoke() {
        Tracker.trackEvent("task", "check_privilege", configurer.activity.getSourceName(), null);
        return Unit.INSTANCE;
    }
}
