package com.evernote.task.paywall;

import androidx.fragment.app.DialogFragment;

import app.functional.UnaryFunction;

class UpgradeClickAction
        implements UnaryFunction {

    final ABTestDialogConfigurer configurer;

    UpgradeClickAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Object invoke(Object arg) {
        DialogFragment dialog = (DialogFragment) arg;
        configurer.activity.startUpgrade();
        return null;
    }
}
