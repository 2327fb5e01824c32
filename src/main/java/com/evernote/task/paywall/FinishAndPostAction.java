/*
 * Close-button callback. When the activity was started with concern_close set, it posts a
 * ClosePayWallEvent carrying the payWallType on the default RxBus before finishing; without that
 * flag it only finishes.
 */
package com.evernote.task.paywall;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.evernote.task.ui.presenter.ClosePayWallEvent;
import com.obnevio.rxbus.RxBus;

class FinishAndPostAction
        implements Function0<Unit> {

    final ABTestDialogConfigurer configurer;

    FinishAndPostAction(ABTestDialogConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public Unit invoke() {
        if (configurer.activity.concernClose) {
            int payWallType = configurer.activity.payWallType;
            ClosePayWallEvent event = new ClosePayWallEvent(payWallType);
            RxBus.getDefault().post(event);
        }
        configurer.activity.finish();
        return Unit.INSTANCE;
    }
}
