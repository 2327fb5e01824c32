/*
 * A click listener that finishes the given activity from a coroutine in its lifecycle scope, so
 * nothing runs once that scope is cancelled.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

class CloseActivityClickListener(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        lifecycleScope.launch {
            activity.finish()
        }
    }
}
