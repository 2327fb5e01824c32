/*
 * A click listener that launches a coroutine in the activity's lifecycle scope to open the
 * image-license page in WebActivity, built from a fixed URI.
 */
package com.obnevio.library

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.ui.WebActivity
import kotlinx.coroutines.launch

class ImageLicenseClickListener(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        lifecycleScope.launch {
            val intent = WebActivity.createUriIntent(
                activity,
                Uri.parse("https://www.notes-vendor.example/legal/image-license/")
            )
            // The intent is started from the detail activity, so the page opens from that screen.
            activity.startActivity(intent)
        }
    }
}
