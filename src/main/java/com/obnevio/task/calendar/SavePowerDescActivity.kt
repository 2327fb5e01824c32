package com.obnevio.task.calendar

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import com.evernote.ui.EvernoteActivity
import com.evernote.util.CrashReporter
import com.obnevio.R
import com.obnevio.task.util.SettingsGuideUtil
import kotlinx.android.synthetic.main.activity_save_power_desc.*

/**
 * 省电设置说明页，可跳转到系统设置
 */
class SavePowerDescActivity : EvernoteActivity() {
    // True between onStop and onResume; stops the delayed runnable from opening settings once this
    // screen is no longer in front.
    private var isStopped = false

    private val settingsRunnable = Runnable {
        if (!isStopped) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_save_power_desc)

        val description = getString(R.string.save_power_desc)
        // The flags overload of fromHtml exists only from Nougat (API 24).
        tv_desc.text =
            if (CrashReporter.isNougatOrLater()) Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(description)
        tv_go_to_settings.setOnClickListener { onGoToSettingsClick() }
        iv_left.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Drops a pending settings launch so it cannot fire after destroy.
        mParentHandler.removeCallbacks(settingsRunnable)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    /** Shows the settings guide, then opens the power settings. */
    private fun onGoToSettingsClick() {
        SettingsGuideUtil.showGuide(this)
        // Settings opens one second after the guide is shown, and only if this screen is still
        // in front by then.
        mParentHandler.postDelayed(settingsRunnable, 1000L)
    }

    companion object {
        const val DEFAULT_INT = 0

        /** The go-to-settings click, as the activity's own listener handles it. */
        @JvmStatic
        fun onUpdatePowerClicked(activity: SavePowerDescActivity, view: android.view.View) = activity.onGoToSettingsClick()

        /** The delayed settings launch: opens the system settings unless the screen has stopped since. */
        @JvmStatic
        fun launchSettingsIfVisible(activity: SavePowerDescActivity) = activity.settingsRunnable.run()
    }
}
