/*
 * Restyles the chat screen's deep-think toggle when its on/off state changes, swapping the
 * background, icon and label colour between the active and disabled resources. Nothing happens
 * when the binding or the layout is absent, and the icon and label are looked up by id on each
 * call, so a missing child is skipped without affecting the others.
 */
package com.obnevio.ai.talk

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.R

internal class TalkAiDeepThinkHandler(private val activity: TalkAIActivity) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        activity.binding?.llDeepThink?.let { networkLayout: LinearLayout ->
            if (on) {
                networkLayout.background = ContextCompat.getDrawable(
                    networkLayout.context,
                    R.drawable.talkai_btn_network_bg
                )
                networkLayout.findViewById<ImageView>(R.id.iv_deep_think)?.setImageResource(
                    R.drawable.talkai_deepthink
                )
                networkLayout.findViewById<TextView>(R.id.tv_deep_think)?.setTextColor(
                    ContextCompat.getColor(networkLayout.context, R.color.talkai_main_color)
                )
            } else {
                networkLayout.background = ContextCompat.getDrawable(
                    networkLayout.context,
                    R.drawable.talkai_btn_network_bg_disable
                )
                networkLayout.findViewById<ImageView>(R.id.iv_deep_think)?.setImageResource(
                    R.drawable.talkai_deepthink_disable
                )
                // This branch reads the colour through the resources directly, while the on branch
                // uses ContextCompat; both turn a colour resource id into a colour int.
                networkLayout.findViewById<TextView>(R.id.tv_deep_think)?.setTextColor(
                    networkLayout.context.resources.getColor(R.color.talkai_cancel_text_color)
                )
            }
        }
    }
}
