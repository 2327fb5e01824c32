package com.obnevio.ai.preview.activity;

import android.view.View;

public final class AiPreviewActivityClickListener implements View.OnClickListener {
    /**
     * The only instance, since the constructor is private. It holds no state, so one copy can
     * serve every view.
     */
    public static final AiPreviewActivityClickListener INSTANCE = new AiPreviewActivityClickListener();

    private AiPreviewActivityClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Reading the static field makes sure the activity class is initialized; nothing else happens.
        int initMarker = StartAiPreviewActivity.INIT_MARKER;
    }
}
