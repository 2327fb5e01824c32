/*
 * On click, shows a loading dialog and fetches the activity's current material file in the
 * lifecycle scope, then creates a note from that file; a null fetch shows a network-error toast
 * instead.
 */
package com.obnevio.library

import android.view.View

import androidx.lifecycle.LifecycleCoroutineScope

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper

import kotlinx.coroutines.launch

class DownloadMaterialClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        scope.launch {
            ShareImageHelper.showLoadingDialog(activity, R.string.ever_hub_saving, true, false, null)
            (activity.viewModel.fetchMaterialFile(activity.material!!)
                ?: run {
                    ToastUtils.show(R.string.library_third_party_network_error)
                    null
                })?.also {
                    activity.createNoteWithFile(it)
                }
            // Reached after either branch, so the dialog closes whether or not the fetch
            // succeeded.
            ShareImageHelper.dismissLoadingDialog()
        }
    }
}
