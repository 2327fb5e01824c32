/*
 * Shared function that sets the tracking action to partner_c2_click on the builder it receives and
 * returns null.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam.TrackParamBuilder;

/**
 * 设置 partner_c2_click 埋点动作
 */
public final class PartnerC2ClickAction implements app.functional.UnaryFunction {

    public static final PartnerC2ClickAction INSTANCE = new PartnerC2ClickAction();

    private PartnerC2ClickAction() {
    }


    @Override
    public final Object invoke(Object obj) {

        ((TrackParamBuilder) obj).setAction("partner_c2_click");
        // The argument must be a TrackParamBuilder, or the cast throws ClassCastException.
        return null;
    }
}
