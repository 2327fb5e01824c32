/*
 * Runs only when the composer has links, and it checks the account for clip records on a new
 * thread. If a record exists, the upsell is marked as shown and the action is skipped. Otherwise
 * the action is posted to the composer's UI handler.
 */
package com.evernote.note.composer.richtext

import com.evernote.AppPreferences
import com.evernote.clipper.ClipperUtil

class UpsellCheckRunnable(private val composer: RichTextComposerCe, private val action: Runnable) : Runnable {

    inner class ClipperUpsellCheck : Runnable {
        override fun run() {
            if (ClipperUtil.hasClipRecord(composer.activity.account)) {
                RichTextComposerCe.LOGGER.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true", null)
                AppPreferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true)
            } else {
                composer.uiHandler.post(action)
            }
        }
    }

    override fun run() {
        if (composer.linkCount != 0) {
            Thread(ClipperUpsellCheck()).start()
        }
    }
}
