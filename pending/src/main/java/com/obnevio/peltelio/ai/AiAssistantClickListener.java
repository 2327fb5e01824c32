package com.obnevio.peltelio.ai;

import android.view.View;

public final class AiAssistantClickListener implements View.OnClickListener {
    /**
     * One stateless instance serves every view; a click has no effect beyond the guarded call
     * below.
     */
    public static final AiAssistantClickListener INSTANCE = new AiAssistantClickListener();

    @Override
    public final void onClick(View view) {
        int i = AiAssistantFragment.DEFAULT_FLAGS;

        zy.b_2 logger = zy.b_2.c;
        if (zy.b_2.a(4, null)) {
            zy.b_2.d(4, null, null, "do noting!");
        }
    }

    private AiAssistantClickListener() {
    }
}
