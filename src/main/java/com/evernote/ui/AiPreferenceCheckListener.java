/*
 * Shared stateless listener that copies a switch's checked state into the AI task setting.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.obnevio.ai.EverAiPreferenceConfig;

public final class AiPreferenceCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public static final AiPreferenceCheckListener INSTANCE = new AiPreferenceCheckListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        // Writes the task switch, not the file-analysis switch that AiEnabledChangeListener
        // writes.
        EverAiPreferenceConfig.INSTANCE.setTaskSwitch(checked);
    }

    private AiPreferenceCheckListener()
    {
    }
}
