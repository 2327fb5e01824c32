/*
 * Handles the end of a personal template apply. It clears the fragment's in-progress flag, tells
 * the front end the result, and on success posts a TemplateNoteApplyRunnable to the fragment's
 * handler to open or return the note.
 */
package com.evernote.ui.templates.gallery

import ce.bridge.ApplyTemplatesFinishedArgument
import ce.bridge.ApplyTemplatesFinishedErrorInfo
import logging3.Timber as Logger

class TemplateApplyFinishListener(private val thisRef: TemplateGalleryFragment)
    : PersonalTemplateApplier.ResultCallback {
    override fun onResult(success: Boolean, noteGuid: String?, error: String?, isTemplateSck: Boolean, hideNoteStatus: Boolean) {
        // The flag is cleared before anything else, so it is reset even on failure.
        thisRef.applyInProgress = false
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "apply template finished, success=$success, noteGuid=$noteGuid, error=$error")
        }
        // The finish action is sent fire-and-forget, for success and failure alike.
        thisRef.commandDispatcher.sendAction(
                ApplyTemplatesFinishedArgument(
                        success,
                        ApplyTemplatesFinishedErrorInfo(errorMessage = error))
        ).subscribe()
        if (success) {
            // Posting to the handler runs the note step later on the handler's thread;
            // isTemplateSck is what decides the runnable's branch.
            thisRef.mHandler.post(TemplateNoteApplyRunnable(
                            isSckUrlError = isTemplateSck,
                            thisRef = thisRef,
                            noteGuid = noteGuid,
                            hideNoteStatus = hideNoteStatus
                    ))
        }
    }
}
