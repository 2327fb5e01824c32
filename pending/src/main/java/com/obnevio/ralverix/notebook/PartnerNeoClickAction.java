package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.TrackParamBuilder;

/**
 * 设置 partner_neo_click 埋点动作
 */
public final class PartnerNeoClickAction implements bt.l_2 {

    public static final PartnerNeoClickAction INSTANCE = new PartnerNeoClickAction();

    private PartnerNeoClickAction() {
    }


    /**
     * The argument must be a TrackParamBuilder, else the cast throws; always returns null.
     */
    @Override
    public final Object invoke(Object obj) {

        ((TrackParamBuilder) obj).setAction("partner_neo_click");
        return null;
    }
}
