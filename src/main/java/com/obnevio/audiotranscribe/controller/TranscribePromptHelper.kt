/*
 * Dismisses the audio transcription tooltip, either on its own or while forwarding a click to a
 * target view. Each dismissal goes through recordPromptShown, which keeps a persistent count of
 * how many times the prompt was shown.
 */
package com.obnevio.audiotranscribe.controller

import android.view.View
import com.evernote.Evernote
import com.tencent.android.tpush.service.util.SharePrefsUtil
import app.ai.TooltipPopup

object TranscribePromptHelper {

    fun dismissPrompt(popup: TooltipPopup?, view: View?) {
        if(popup!=null) popup.dismiss()
        recordPromptShown()
    }

    fun clickTarget(popup: TooltipPopup?, target: View, view: View?) {
       if(popup!=null) popup.dismiss()
        target.callOnClick()
        recordPromptShown()
    }


    /** 记录“提示已展示” */
    private fun recordPromptShown() {
        // The count goes up on every call, but the timestamp is saved only while the old count is
        // below 3. The first three calls (counts 0, 1 and 2) update the time, and later calls
        // leave it unchanged.
        val count = SharePrefsUtil.getInt(Evernote.getAppContext(), "show_audio_transcription_prompt_number", 0)
        SharePrefsUtil.setInt(Evernote.getAppContext(), "show_audio_transcription_prompt_number", count + 1)
        if (count < 3) {
            SharePrefsUtil.setLong(
                Evernote.getAppContext(),
                "show_audio_transcription_prompt_time",
                System.currentTimeMillis()
            )
        }
    }
}
