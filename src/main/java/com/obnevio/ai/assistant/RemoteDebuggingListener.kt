/*
 * Persists the remote-debugging checkbox and applies it to WebView at once. The value saved and
 * applied is true only when the box is checked and the feature flag is on, so a checked box with
 * the flag off stores false.
 */
package com.obnevio.ai.assistant

import android.app.Activity
import android.webkit.WebView
import android.widget.CompoundButton
import com.evernote.util.AccountUtils
import com.obnevio.utils.WithoutAccountPrefs

internal class RemoteDebuggingListener(private val activity: Activity) : CompoundButton.OnCheckedChangeListener {

    @Suppress("DEPRECATION")
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val enabled = isChecked && AccountUtils.features().isEnabled()
        WithoutAccountPrefs.putBoolean(
            activity.applicationContext,
            "ai_assistant_web_remote_debugging_enabled",
            enabled
        )
        WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
