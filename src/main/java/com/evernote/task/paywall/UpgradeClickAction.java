/*
 * Callback given to the dialog's show hook; it ignores the DialogFragment it receives and calls
 * the activity's startUpgrade, which logs accepted_upsell and starts the upgrade intent.
 */
package com.evernote.task.paywall;

import androidx.fragment.app.DialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class UpgradeClickAction
        implements Function1<DialogFragment, Unit> {

    final ABTestDialogConfigurer configurer;

    UpgradeClickAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Unit invoke(DialogFragment dialog) {
        configurer.activity.startUpgrade();
        return Unit.INSTANCE;
    }
}
