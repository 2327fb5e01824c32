package com.evernote.util

import android.content.Intent
import app.exit.ProcessExit
import com.evernote.Evernote
import com.evernote.client.SyncService

/**
 * The app's own process: ending it (after a crash was handled), starting it afresh (after a
 * test setting that only takes effect on a new start), and asking it for a sync.
 */
class EvernoteProcess {

    /** Ends the process at once. */
    fun kill() {
        ProcessExit().exit()
    }

    /** Opens the launcher screen in a new task, then ends this process so the app starts anew. */
    fun restart() {
        val context = Evernote.getAppContext()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
        kill()
    }

    /** Asks the sync service for a sync of the active account. */
    fun sync() {
        SyncService.requestSync()
    }
}
