/*
 * Shows a short network-unavailable toast in the given context; showNetUnavailable runs it on the
 * UI thread.
 */
package com.obnevio.ai.talk.vm

import android.content.Context
import android.widget.Toast
import com.obnevio.R

internal object NetUnavailableToast : (Context) -> Unit {

    override fun invoke(context: Context) {
        Toast.makeText(context, R.string.talkai_net_unavailable, Toast.LENGTH_SHORT).show()
    }
}
