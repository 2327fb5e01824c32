/*
 * Handles the end of a TemplateApplier2 apply: it tells the front end the result, clears the
 * fragment's in-progress flag, and posts the outcome on the event bus for other listeners.
 */
package com.evernote.ui.templates.gallery

import ce.bridge.ApplyTemplatesFinishedArgument
import ce.bridge.ApplyTemplatesFinishedErrorInfo
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateApplyResultEvent
import com.obnevio.rxbus.RxBus as EventCenter

class TemplateApplyResultCallback(private val thisRef: TemplateGalleryFragment)
    : TemplateApplier2.ApplyCallback {
    override fun onResult(success: Boolean, error: String?, applyResult: TemplateApplyResult?) {
        // Unlike the personal-template listener, the finish action here is sent before
        // applyInProgress is cleared.
        thisRef.commandDispatcher.sendAction(
                ApplyTemplatesFinishedArgument(
                        success = success,
                        error = ApplyTemplatesFinishedErrorInfo(errorMessage = error)
                )
        ).subscribe()
        thisRef.applyInProgress = false
        // 将应用模板的结果通过 Event bus 发出
        EventCenter.getDefault().post(TemplateApplyResultEvent(success, applyResult))
    }
}
