/*
 * Hide callbacks for the task prompt built in PromptShowConsumer.
 */
package com.obnevio.task.prompt

import android.util.Log
import android.view.MotionEvent
import guide.prompt.tap.target.view.PromptBuilder
import com.evernote.AppPrefs
import logging3.Timber as Logger

class TaskPromptListener internal constructor() : PromptBuilder.OnHidePromptListener {

    /**
     * Only logs; the shown flag is set in onHidePromptComplete, not here.
     */
    override fun onHidePrompt(event: MotionEvent?, touchOutsideTarget: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "showPrompt onHidePrompt $touchOutsideTarget")
        }
    }

    override fun onHidePromptComplete() {
        // Setting the flag once hiding has finished makes later checks in ShowTaskPromptSource
        // fail their first condition and emit false.
        AppPrefs.SHOW_TASK_PROMPT.value = true
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "showPrompt onHidePromptComplete")
        }
    }
}
