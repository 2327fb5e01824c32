/*
 * Shared window-insets listener that hands back the insets it receives unchanged, without
 * consuming or adjusting any of them; it also reads TaskAiResultFragment's companion object before
 * returning.
 */
package com.obnevio.task.ai.core.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class TaskAiResultInsetsListener implements OnApplyWindowInsetsListener {
    public static final TaskAiResultInsetsListener instance = new TaskAiResultInsetsListener();

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        TaskAiResultFragment.Companion companion = TaskAiResultFragment.Companion;
        return windowInsets;
    }

    private TaskAiResultInsetsListener() {
    }
}
