/*
 * When focusDepth is nonzero, checks the account for a clip record on a new thread; with none it
 * posts the wrapped runnable to the composer's UI handler, and with one it logs and sets
 * CLIPPER_UPSELL_SHOWN to true.
 */
package com.evernote.note.composer.richtext

import com.evernote.AppPreferences
import com.evernote.clipper.ClipperUtil

internal class ClipperUpsellRunnable(private val composer: RichTextComposerCe,
                                     private val runnable: Runnable) : Runnable {

  override fun run() {
    if (composer.focusDepth != 0) {
      Thread(ClipperCheckRunnable(this)).start()
    }
  }

  private class ClipperCheckRunnable constructor(private val upsell: ClipperUpsellRunnable?) : Runnable {
    override fun run() {
      if (!ClipperUtil.hasClipRecord(upsell!!.composer.activity.account)) {
        upsell.composer.uiHandler.post(upsell.runnable)
      } else {
        RichTextComposerCe.logger.info("shouldShowClipperUpsell - accountHasClipNotes() returned true", null)
        AppPreferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true)
      }
    }
  }
}
