/*
 * Stateless singleton that marks the tracking builder passed to it with the partner_lite_click
 * action.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam.TrackParamBuilder;

/**
 * 设置 partner_lite_click 埋点动作
 */
public final class PartnerLiteClickAction implements app.functional.UnaryFunction {

    public static final PartnerLiteClickAction INSTANCE = new PartnerLiteClickAction();

    private PartnerLiteClickAction() {
    }


    @Override
    public final Object invoke(Object obj) {

        ((TrackParamBuilder) obj).setAction("partner_lite_click");
        // Returns null; only the builder's change matters, and a non-builder argument throws
        // ClassCastException.
        return null;
    }
}
