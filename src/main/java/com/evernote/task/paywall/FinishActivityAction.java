/*
 * Dismiss callback for the paywall dialog that finishes the owning activity, so the activity with
 * its hidden layout does not stay open once the dialog is gone.
 */
package com.evernote.task.paywall;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class FinishActivityAction
        implements Function0<Unit> {

    final ABTestDialogConfigurer configurer;

    FinishActivityAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Unit invoke() {
        configurer.activity.finish();
        return Unit.INSTANCE;
    }
}
