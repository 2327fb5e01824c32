package com.obnevio.clipper

import auth.AuthListener
import logging3.Timber as Logger

/**
 * Retries the clip once authentication has been resolved
 */
class AuthResolvedListener(val activity : ClipperNoteActivity, val title : String,val url : String): AuthListener {
    override fun onAuthResolved() {
            /**
             * After the auth has been resolved, try to clip again
             */
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - ClipNoteActivity startClipBranch onAuthResolved, try clip again")
            }

            // Retries with the same title and URL given at construction.
            activity.saveClippedNote(title, url)
    }

    /**
     * Failed authentication is ignored: no retry and no error shown.
     */
    override fun onAuthFailed() {

    }

}
