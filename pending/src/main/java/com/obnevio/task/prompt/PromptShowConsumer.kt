package com.obnevio.task.prompt

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import h.z.k.device.isFeatureEnabled
import b0.a.a.a.a.i_2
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
            val promptBuilder = i_2(activity)
            promptBuilder.w(targetView)
            promptBuilder.j(R.dimen.redesign_main_radius)
            promptBuilder.g(R.color.new_evernote_green)
            promptBuilder.q(R.color.white)
            promptBuilder.r(R.dimen.create_task_guid_prompt_size)
            promptBuilder.o(R.string.prompt_built_in_task_message)
            promptBuilder.c(FastOutSlowInInterpolator())
            promptBuilder.l(R.dimen.redesign_main_prompt_width)
            // TaskPromptListener sets SHOW_TASK_PROMPT once the prompt is hidden, so
            // ShowTaskPromptSource emits false after that.
            promptBuilder.m(TaskPromptListener())
            promptBuilder.B()
        }
    }
}
