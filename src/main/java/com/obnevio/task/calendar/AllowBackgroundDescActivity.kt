/*
 * Explains how to let the app run in the background and sends the user to system settings. A click
 * opens settings through SettingsNavigator and posts recheckRunnable on mParentHandler one second
 * later. onStop and onResume toggle isActivityStoped, so the runnable opens the app details screen
 * only if the activity is still in front. onDestroy removes any pending runnable.
 */
package com.obnevio.task.calendar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.text.Html
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.evernote.util.CrashReporter
import com.obnevio.R
import com.obnevio.task.util.SettingsNavigator
import kotlinx.android.synthetic.main.activity_allow_background_desc.*

class AllowBackgroundDescActivity : EvernoteActivity() {

    // True from onStop until the next onResume, and read only by recheckRunnable.
    private var isActivityStoped = false

    // Opens the app details settings unless the activity has been stopped meanwhile.
    private val recheckRunnable = Runnable {
        // runCatching swallows any failure, including one from the fallback launch in
        // openAppDetailSettings.
        runCatching {
            if (!isActivityStoped) {
                openAppDetailSettings()
            }
        }
    }

    private fun openAppDetailSettings() {
        val result = runCatching {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null))
            startActivity(intent)
        }
        // If the details screen cannot be started, the general settings screen opens instead.
        if (result.exceptionOrNull() != null) {
            startActivity(Intent("android.settings.SETTINGS"))
        }
    }

    private fun setHtmlText(textView: TextView, textResId: Int) {
        val string = getString(textResId)
        // The two-argument Html.fromHtml with flag 0 is used when isNougatOrLater is true, and the
        // one-argument form otherwise.
        textView.setText(if (CrashReporter.isNougatOrLater()) Html.fromHtml(string, 0) else Html.fromHtml(string))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_allow_background_desc)
        setHtmlText(tv_desc1, R.string.allow_background_desc1)
        setHtmlText(tv_desc2, R.string.allow_background_desc2)
        setHtmlText(tv_desc3, R.string.allow_background_desc3)
        tv_go_to_settings.setOnClickListener {
            SettingsNavigator.openSettings(this)
            // If SettingsNavigator brought up a screen, the activity has stopped by the time the
            // runnable runs, so nothing more happens.
            mParentHandler.postDelayed(recheckRunnable, 1000L)
        }
        iv_left.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Keeps a pending recheck from opening settings after the activity is gone.
        mParentHandler.removeCallbacks(recheckRunnable)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        isActivityStoped = false
    }

    override fun onStop() {
        super.onStop()
        isActivityStoped = true
    }

    companion object {
        /** What the tv_go_to_settings button's own listener does: opens the settings, rechecking after a second. */
        @JvmStatic
        fun onGoToSettingsClicked(activity: AllowBackgroundDescActivity, v: View) {
            SettingsNavigator.openSettings(activity)
            activity.mParentHandler.postDelayed(activity.recheckRunnable, 1000L)
        }

        /** What recheckRunnable does: opens the app's settings unless the activity has stopped meanwhile. */
        @JvmStatic
        fun openSettingsIfVisible(activity: AllowBackgroundDescActivity) {
            activity.recheckRunnable.run()
        }
    }
}
