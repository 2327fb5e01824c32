/*
 * Handles the header import tap, logging the same from_banner event as the empty-view handler
 * before calling importWechatFile.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker

private fun MyLibraryFragment.onHeaderImportClick(view: View) {
    Tracker.trackEvent("Library", "import_wechat_file", "from_banner", null)
    importWechatFile()
}
