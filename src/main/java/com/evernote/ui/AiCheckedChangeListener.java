/*
 * Writes a switch's new checked state straight to the AI assistant setting in
 * EverAiPreferenceConfig. The class holds no state, so its single INSTANCE can be shared.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.obnevio.ai.EverAiPreferenceConfig;

public final class AiCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final AiCheckedChangeListener INSTANCE = new AiCheckedChangeListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        EverAiPreferenceConfig.INSTANCE.setAiAssistantSwitch(z);
    }

    private AiCheckedChangeListener() {
    }
}
