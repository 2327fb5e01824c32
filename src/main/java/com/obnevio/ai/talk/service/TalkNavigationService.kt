package com.obnevio.ai.talk.service

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import ai.AiFunction
import com.evernote.Evernote
import com.obnevio.ai.AiFeatureGate
import com.obnevio.task.calendar.common.CalendarNoteDataLoader

/**
 * The navigation side of what the AI talk screens are handed (AppInitHelper.navigationService):
 * short messages, opening a note the answer refers to, and the report page for one answer.
 */
open class TalkNavigationService {

    /** Shows [message] as a short toast; callers may be off the main thread. */
    open fun showMessage(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(Evernote.getAppContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    open fun x(message: String) {
        showMessage(message)
    }

    /** Opens the note [noteGuid] from [activity]. */
    open fun w(activity: Activity, noteGuid: String?) {
        CalendarNoteDataLoader.openNote(activity, noteGuid)
    }

    /** Opens the report page for the answer [chatId] of the talk screen. */
    open fun v(activity: Activity, chatId: String?) {
        AiFeatureGate.launchAiReport(activity, AiFunction.AI_Talk_To_My_Note, chatId)
    }
}
