/*
 * Handles a publish result code. It first hides the loading overlay. On SUCCESS it opens the
 * success page and finishes the current activity; any other code shows a toast picked by that
 * code.
 */
package com.obnevio.everhub.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everhub.EverHubPublishSuccessPageActivity

internal class PublishResultHandler2(private val fragment: EverHubNoteEditFragment) : (String, Exception?) -> Unit {
    override fun invoke(code: String, p2: Exception?) {
        (fragment.requireView().findViewById<View>(R.id.loadingLt) as RelativeLayout).visibility = View.GONE
        // The exception argument is never read, and any unknown code falls to the generic failure
        // toast. The fragment must still be attached, because requireView and requireContext throw
        // otherwise.
        when(code){
            "SUCCESS" -> {
                val intent = Intent(fragment.requireContext(), EverHubPublishSuccessPageActivity::class.java)
                fragment.startActivity(intent)
                // Finishing after the start removes the edit screen, so going back does not return
                // to it.
                fragment.requireActivity().finish()
            }
            "REPEATED" -> ToastUtils.show(fragment.getString(R.string.ever_hub_resubmit_tips), 1)
            "ALREADY_PUBLISHED" -> ToastUtils.show(fragment.getString(R.string.ever_hub_published_tips), 1)
            "REJECTED_BY_AUDIT", "REJECTED_BY_AUTO_AUDIT" -> ToastUtils.show(fragment.getString(R.string.ever_hub_revise_tips), 1)
            else -> ToastUtils.show(fragment.getString(R.string.ever_hub_publish_failed_tips), 1)
        }
    }
}
