package com.evernote.task.paywall;

import app.functional.NullaryFunction;
import com.evernote.task.ui.presenter.ClosePayWallEvent;
import com.obnevio.rxbus.RxBus;

class FinishAndPostAction
        implements NullaryFunction {

    final ABTestDialogConfigurer configurer;

    FinishAndPostAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Object invoke() {
        // The close event carries the pay wall type. It is posted only when the launcher set
        // concernClose, and always before finish.
        if (configurer.activity.concernClose) {
            int payWallType = configurer.activity.payWallType;
            ClosePayWallEvent event = new ClosePayWallEvent(payWallType);
            RxBus.getDefault().post(event);
        }
        configurer.activity.finish();
        return null;
    }
}
