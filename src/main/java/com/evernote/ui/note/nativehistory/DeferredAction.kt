/*
 * Packs a target object and an integer kind into a Runnable, so one class can carry several
 * different deferred calls; run casts the target to the type that the kind selects and makes one
 * call on it.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.ui.templates.gallery.TemplateGalleryShareDialog
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.everheadset.ui.fragment.SoldeLioAudioDetailFragment
import tasks.DeferredTask

class DeferredAction(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        // Kinds 0 to 3 each pick a fixed target type; any other kind treats the target as a
        // DeferredTask, and a target of the wrong type throws ClassCastException.
        when (kind) {
            0 -> NativeHistoryPreviewDelegate.failContent(target as NativeHistoryPreviewDelegate)
            1 -> (target as TemplateGalleryShareDialog).dismissAllowingStateLoss()
            2 -> EverHubFollowActivity.loadMoreIfAtEnd(target as EverHubFollowActivity)
            3 -> SoldeLioAudioDetailFragment.onTranscribeQuotaShown(target as SoldeLioAudioDetailFragment)
            else -> (target as DeferredTask).execute()
        }
    }
}
