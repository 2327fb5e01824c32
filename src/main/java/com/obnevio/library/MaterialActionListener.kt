/*
 * Routes a choice from the add-material dialog to one method on the owning fragment. For most
 * choices it also records a tracking event in the Library category.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.library.view.AddMaterialDialog
import library.constants.ImportSource

class MaterialActionListener(
    private val fragment: MyLibraryFragment
) : AddMaterialDialog.OnMaterialItemClickListener {

    /**
     * ATTACH_FILE calls triggerRecording without any tracking event, and any source not listed
     * does nothing at all.
     */
    override fun onMaterialSelected(view: View, source: ImportSource) {
        when (source) {
            ImportSource.RECORD_AUDIO -> {
                fragment.recordAudio()
                Tracker.trackEvent("Library", "record_audio", "", null)
            }
            ImportSource.ATTACH_PHOTO -> {
                fragment.retryRefresh()
                Tracker.trackEvent("Library", "open_album", "", null)
            }
            ImportSource.ATTACH_FILE -> {
                fragment.triggerRecording()
            }
            ImportSource.TAKE_PHOTO -> {
                fragment.resetRecordingState()
                Tracker.trackEvent("Library", "take_pic", "", null)
            }
            ImportSource.TAKE_VIDEO -> {
                fragment.applyLayout()
                Tracker.trackEvent("Library", "take_video", "", null)
            }
            ImportSource.IMPORT_WECHAT -> {
                fragment.openMiniProgram()
                // This choice records two events: import_wechat_file with the label add_material,
                // then import_wechat with an empty label.
                Tracker.trackEvent("Library", "import_wechat_file", "add_material", null)
                Tracker.trackEvent("Library", "import_wechat", "", null)
            }
            else -> {
            }
        }
    }
}
