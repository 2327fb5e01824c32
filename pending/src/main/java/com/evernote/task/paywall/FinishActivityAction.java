package com.evernote.task.paywall;

import app.functional.NullaryFunction;

/**
 * Dismiss callback that finishes the host activity without posting any event.
 */
class FinishActivityAction
        implements NullaryFunction {

    final ABTestDialogConfigurer configurer;

    FinishActivityAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Object invoke() {
        configurer.activity.finish();
        return null;
    }
}
