package com.obnevio.task.prompt

import android.util.Log
import android.view.MotionEvent
import b0.a.a.a.a.j_2
import com.evernote.AppPrefs
import logging3.Timber as Logger

class TaskPromptListener internal constructor() : j_2 {

    /**
     * Only logs; the shown flag is set in b, not here.
     */
    override fun c(event: MotionEvent?, touchOutsideTarget: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "showPrompt onHidePrompt $touchOutsideTarget")
        }
    }

    /**
     * Setting SHOW_TASK_PROMPT once the prompt is hidden makes ShowTaskPromptSource emit false
     * from then on.
     */
    override fun b() {
        AppPrefs.SHOW_TASK_PROMPT.value = true
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "showPrompt onHidePromptComplete")
        }
    }
}
