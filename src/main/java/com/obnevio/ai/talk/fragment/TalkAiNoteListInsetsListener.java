package com.obnevio.ai.talk.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class TalkAiNoteListInsetsListener implements OnApplyWindowInsetsListener {
    /**
     * Stateless shared instance.
     */
    public static final TalkAiNoteListInsetsListener INSTANCE = new TalkAiNoteListInsetsListener();

    private TalkAiNoteListInsetsListener() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The insets pass through unchanged.
        // Installing this listener replaces the view's own insets handling, so that view applies
        // no padding from the insets itself.
        return windowInsetsCompat;
    }
}
