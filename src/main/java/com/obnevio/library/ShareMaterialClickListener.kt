/*
 * On click, shows a loading dialog, fetches the activity's current material file, and adds that
 * file to the user's own material library, showing a network-error toast when the fetch yields
 * null. A tracking event carrying the material id is sent before the file is added. The dialog is
 * dismissed after either outcome. The activity's material must be non-null when clicked, or the !!
 * throws.
 */
package com.obnevio.library

import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap

import androidx.lifecycle.LifecycleCoroutineScope

import com.evernote.client.tracker.Tracker as GATracker
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper

import kotlinx.coroutines.launch

import logging3.Timber as Logger

class ShareMaterialClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        scope.launch {
            ShareImageHelper.showLoadingDialog(activity, R.string.ever_hub_saving, true, false, null)
            (activity.viewModel.fetchMaterialFile(activity.material!!)
                ?: run {
                    ToastUtils.show(R.string.library_third_party_network_error)
                    // The null result skips the also block, so nothing is tracked or added.
                    null
                })?.also {
                    // Inside this block, id and assetFormat refer to the material, while it is the
                    // fetched file.
                    with(activity.material!!) {
                        GATracker.trackEvent(
                            "Library",
                            "click_save_to_my_footage",
                            "preview_window",
                            null,
                            mapOf("image_id" to id)
                        )
                        val fileUri = Uri.fromFile(it)
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "fileUri = $fileUri")
                        }
                        val items = ArrayList<IntentUris.SharedItem>()
                        val item = IntentUris.SharedItem()
                        item.uri = fileUri
                        item.mimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(assetFormat)
                        items.add(item)
                        // A single-item list is passed, and MaterialAddCallback reports the result
                        // with a toast.
                        MaterialLibraryManager.getInstance()
                            .createMaterialsFromUris(items, activity.getAccount(), MaterialAddCallback())
                    }
                }
            ShareImageHelper.dismissLoadingDialog()
        }
    }
}
