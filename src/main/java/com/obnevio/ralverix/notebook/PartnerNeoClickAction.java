/*
 * Sets partner_neo_click as the action on the TrackParamBuilder given to invoke, through one
 * shared instance.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam.TrackParamBuilder;

/**
 * 设置 partner_neo_click 埋点动作
 */
public final class PartnerNeoClickAction implements app.functional.UnaryFunction {

    public static final PartnerNeoClickAction INSTANCE = new PartnerNeoClickAction();

    private PartnerNeoClickAction() {
    }


    @Override
    public final Object invoke(Object obj) {

        ((TrackParamBuilder) obj).setAction("partner_neo_click");
        // Returns null; the result lies in the builder, and any other argument type fails the
        // cast.
        return null;
    }
}
