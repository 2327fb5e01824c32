/*
 * Turns a publish status string into UI for EverHubClipNoteFragment. It first hides the loading
 * overlay. "SUCCESS" opens the success page and finishes the hosting activity. Each known failure
 * status shows its own toast. Both audit rejections share the revise message, and any other status
 * gets the generic failure toast.
 */
package com.obnevio.everhub.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everhub.EverHubPublishSuccessPageActivity

internal class PublishResultHandler(
    private val fragment: EverHubClipNoteFragment
) : (String) -> Unit {
    override fun invoke(status: String) {
        // Must run while the fragment has a view, because view!! throws when it is null.
        fragment.view!!.findViewById<RelativeLayout>(R.id.loadingLt).visibility = View.GONE
        when (status) {
            "SUCCESS" -> {
                val intent = Intent(fragment.requireContext(), EverHubPublishSuccessPageActivity::class.java)
                fragment.startActivity(intent)
                // Finishing the activity after starting the success page means Back does not
                // return to the publish screen.
                fragment.requireActivity().finish()
            }
            "REJECTED_BY_AUTO_AUDIT" -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_revise_tips), 1)
            }
            "REPEATED" -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_resubmit_tips), 1)
            }
            "ALREADY_PUBLISHED" -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_published_tips), 1)
            }
            "REJECTED_BY_AUDIT" -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_revise_tips), 1)
            }
            "CLIPPER_URL_REPEATED" -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_clip_url_repeat_tips), 1)
            }
            else -> {
                ToastUtils.show(fragment.getString(R.string.ever_hub_publish_failed_tips), 1)
            }
        }
    }
}
