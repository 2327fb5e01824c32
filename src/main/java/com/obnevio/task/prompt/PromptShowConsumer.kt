/*
 * Receives the yes/no result of the prompt check on the main thread. True builds and shows a
 * tap-target prompt on one of two views, while false only logs. The prompt's hide listener is a
 * TaskPromptListener, which records that the prompt was shown so that later checks answer false.
 */
package com.obnevio.task.prompt

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import h.z.k.device.isFeatureEnabled
import guide.prompt.tap.target.view.PromptBuilder
import com.obnevio.R
import logging3.Timber as Logger
import io.reactivex.functions.Consumer

internal class PromptShowConsumer(private val activity: Activity, private val view: View, private val landView: View) : Consumer<Boolean> {

    override fun accept(needShow: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "checkShowTaskPromptNeeded $needShow")
        }
        if (needShow) {
            // Uses landView when isFeatureEnabled is true for the activity, otherwise
            // view; only the chosen view gets the prompt.
            val targetView = if (isFeatureEnabled(activity)) landView else view
            val promptBuilder = PromptBuilder(activity)
            promptBuilder.setTarget(targetView)
            promptBuilder.setFocalRadius(R.dimen.redesign_main_radius)
            promptBuilder.setBackgroundColor(R.color.new_evernote_green)
            promptBuilder.setTextColor(R.color.white)
            promptBuilder.setTextSize(R.dimen.create_task_guid_prompt_size)
            promptBuilder.setText(R.string.prompt_built_in_task_message)
            promptBuilder.setAnimationInterpolator(FastOutSlowInInterpolator())
            promptBuilder.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            // Without this listener the shown flag is never set, and an eligible account could get
            // the prompt again on every check.
            promptBuilder.setOnHidePromptListener(TaskPromptListener())
            promptBuilder.show()
        }
    }
}
