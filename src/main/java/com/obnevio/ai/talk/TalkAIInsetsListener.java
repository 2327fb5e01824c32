/*
 * Passes window insets for the view it is attached to into a static TalkAIActivity method, along
 * with the activity it holds.
 */
package com.obnevio.ai.talk;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class TalkAIInsetsListener implements OnApplyWindowInsetsListener {
    public final TalkAIActivity activity;

    public TalkAIInsetsListener(TalkAIActivity talkAIActivity) {
        this.activity = talkAIActivity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        TalkAIActivity.applyRootViewInsets(this.activity, view, windowInsetsCompat);
        // The original insets are returned unconsumed, so dispatch continues to child views.
        return windowInsetsCompat;
    }
}
