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
        // Consumes the tap on the preview container, so it reaches no view behind it (as the
        // activity's own empty listener on containerAiPreview does).
    }
}
