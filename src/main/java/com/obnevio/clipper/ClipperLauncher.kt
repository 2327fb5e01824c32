/*
 * Starts a clip of one URL into a draft through ClipDraftThread.ClipBuilder. The draft is filed in
 * a fixed-name notebook of the default account, and the outcome comes back through
 * LibraryBannerDismissListener, which calls trackClipResult. A PASTE trigger also flags the clip
 * as clipboard-sourced. After the clip starts, it empties the system clipboard and the remembered
 * article fields.
 */
package com.obnevio.clipper

import android.app.Activity
import android.content.ClipData
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipDraftThread
import com.evernote.clipper.ClipItem
import com.evernote.clipper.ClipperUrlResolver as ClipboardChecker
import com.evernote.note.composer.QuickSendFragment
import com.evernote.util.AccountUtils
import com.evernote.util.DisplayUtil
import logging3.Timber as AppLog

class ClipperLauncher(
    private val activity: Activity,
    private val sourceUrl: String,
    private val clipUrl: String,
    private val trigger: ClipTrigger
) {
    private val account: Account2 = AccountUtils.accountManager().account

    /**
     * Saves the clipped url when the clip succeeded, tracks a failed clip otherwise.
     */
    internal fun trackClipResult(clipSuccess: Boolean, url: String?) {
        // A success with a null or blank url does nothing; the stored value is clipUrl, not the
        // url argument.
        if (clipSuccess && url != null && !url.isBlank()) {
            AppPrefs.lastClipperUrl.setValue(clipUrl)
        } else if (!clipSuccess) {
            Tracker.trackEvent("app_clipper", "save_urlclipper_fail", trigger.value, null)
        }
    }

    /**
     * launch the clipper draft.
     */
    fun launchClipper() {
        val clipper = ClipDraftThread.ClipBuilder(activity, account)
        clipper.setSourceName(sourceUrl)
        val noteStore = AccountUtils.defaultAccount().noteStoreProvider
        val name =  "\u6211\u7684\u526a\u8d34\u677f"
        // If the fixed name isn't taken yet, the guid comes from validateNotebookName; otherwise
        // the notebook with that name is looked up, so later launches resolve to the same
        // notebook.
        val defaultNotebookGuid = if (!noteStore.isNotebookNameTaken(name)) {
            val v = noteStore.validateNotebookName(name, false)
            v.guid
        } else {
            noteStore.getNotebookGuidByName(name, false)
        }

        clipper.setNotebookInfo(QuickSendFragment.NotebookInfo.resolve(defaultNotebookGuid, account))
        clipper.setClipboardMitano(trigger == ClipTrigger.PASTE)
        clipper.setAppId("input.appclip.android")
        clipper.setAppName("createmenu.appclip.android")
        clipper.setClipType(ClipItem.ClipType.ARTICLE)
        clipper.setDraftCallback(LibraryBannerDismissListener(this))

        clipper.clipUrl(clipUrl)

        if (trigger == ClipTrigger.PASTE) {
            try {
                val clipboard = DisplayUtil.getClipboardManager(Evernote.getAppContext())
                if (clipboard != null) {
                    // An empty plain-text clip replaces the pasted URL; clipboard failures are
                    // only printed and don't stop the reset below.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // Blanking these fields clears what the checker remembered about the pasted article.
            ClipboardChecker.articleUrl = ""
            ClipboardChecker.pageTitle = ""
            ClipboardChecker.pageImage = ""
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "RemindClipperChecker clearClipboard")
            }
        }
    }
}
