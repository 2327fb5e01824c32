/*
 * A single shared listener that copies a switch's checked state into EverAiPreferenceConfig
 * through setPelteLioSwitch each time the switch changes.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.obnevio.ai.EverAiPreferenceConfig;

public final class AiPreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final AiPreferenceToggleListener INSTANCE = new AiPreferenceToggleListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean toggleButton) {
        EverAiPreferenceConfig.INSTANCE.setPelteLioSwitch(toggleButton);

    }
    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private AiPreferenceToggleListener() {}
}
