package com.evernote.task.paywall;

import app.functional.NullaryFunction;
import com.evernote.client.tracker.Tracker;

class CheckPrivilegeTracker
        implements NullaryFunction {

    final ABTestDialogConfigurer configurer;

    CheckPrivilegeTracker(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Object invoke() {
        // The source name is read when the callback runs, so it follows the activity's current pay
        // wall type.
        Tracker.trackEvent("task", "check_privilege", configurer.activity.getSourceName(), null);
        return null;
    }
}
