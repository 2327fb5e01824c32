package com.evernote.ui;

import android.widget.CompoundButton;

import com.obnevio.ai.AiPreferenceConfig;

/**
 * Shared stateless listener that stores the toggle state as the super note switch in
 * AiPreferenceConfig.
 */
public final class AiPreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final AiPreferenceToggleListener INSTANCE = new AiPreferenceToggleListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean toggleButton) {
        int i = AiPreferenceActivity.DEFAULT_VALUE;
        AiPreferenceConfig.INSTANCE.setPelteLioSwitch(toggleButton);

    }
    private AiPreferenceToggleListener() {}
}
