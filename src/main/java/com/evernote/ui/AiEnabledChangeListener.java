/*
 * Shared stateless listener that copies a switch's checked state into the AI file-analysis
 * setting.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.obnevio.ai.EverAiPreferenceConfig;

public final class AiEnabledChangeListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Kept as a single instance because the listener holds no state.
     */
    public static final AiEnabledChangeListener INSTANCE = new AiEnabledChangeListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        EverAiPreferenceConfig.INSTANCE.setFileAnalysisSwitch(checked);
    }

    private AiEnabledChangeListener()
    {
    }
}
