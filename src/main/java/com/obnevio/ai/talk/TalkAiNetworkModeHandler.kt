/*
 * Switches the chat input between two targets: mode 0 shows the internet icon, label and hint and
 * hides the plugin container; mode 1 shows the note-library icon, label and hint and reveals it.
 * Null or any other mode changes nothing.
 */
package com.obnevio.ai.talk

import android.view.View
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiActivityChatBinding

internal class TalkAiNetworkModeHandler(private val activity: TalkAIActivity) : (Int?) -> Unit {
    override fun invoke(mode: Int?) {
        when (mode) {
            0 -> {
                activity.binding?.let { binding: TalkaiActivityChatBinding ->
                    binding.ivTarget?.setImageResource(R.drawable.talkai_network)
                    binding.tvTarget?.setText(R.string.talkai_internet)
                    binding.etInput?.setHint(R.string.talkai_network_hint)
                    binding.containerPlugin?.visibility = View.GONE
                }
                // Runs even when the binding is null, so mode 0 always closes the input panel;
                // mode 1 leaves the panel as it was.
                activity.applyInputVisible(false)
            }
            1 -> {
                activity.binding?.let { binding: TalkaiActivityChatBinding ->
                    binding.ivTarget?.setImageResource(R.drawable.talkai_tonote)
                    binding.tvTarget?.setText(R.string.talkai_note_library)
                    binding.etInput?.setHint(R.string.talkai_query_hint)
                    binding.containerPlugin?.visibility = View.VISIBLE
                }
            }
        }
    }
}
