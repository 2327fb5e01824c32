/*
 * Handles the server response to unbinding the headset, started from the setting activity. On
 * success it tears down in a fixed order. It stops the command service, hides the TTS float
 * window, recycles and resets the manager's device, posts the manager's device on the event bus
 * and sets the manager state. It then shows a confirm dialog whose button clears the guide-page
 * flag and finishes the activity. On failure it only shows a failure dialog and leaves the
 * activity open.
 */
package com.obnevio.everheadset.ui

import android.content.Intent
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.utils.AccountPrefs
import com.obnevio.rxbus.RxBus as EventDispatcher
import app.net.callback.ResponseHandler as RequestCallback

class UnbindCallback internal constructor(
    private val activity: SoldeLioSettingActivity
) : RequestCallback() {

    override fun onSuccess(t: Int, s: String?) {
        runCatching {
            // Wrapped in runCatching so that a failure to stop the service does not stop the rest
            // of the teardown.
            activity.stopService(Intent(activity, SoldeLioCommandService::class.java))
        }
        FloatWindowRegistry.getWindow(FloatWindowType.TTS).hide()
        SoldeLioManager.getInstance().recycleDevice()
        SoldeLioManager.getInstance().reset()
        // The device is read after recycle and reset, so subscribers get its value as it stands
        // once reset has run.
        EventDispatcher.getDefault().post(SoldeLioManager.getInstance().soldeLioDevice)
        SoldeLioManager.getInstance().setState(4)
        val builder = SoldeLioConfirmDialog.Builder()
        builder.message = activity.getString(R.string.ever_headphone_setting_unbind_success_text)
        builder.positiveText = activity.getString(R.string.ever_headphone_setting_got_it_text)
        // The guide-page flag is cleared and the activity finished only when the user presses the
        // dialog button, not when the unbind succeeds.
        builder.callback = {
            AccountPrefs.putBoolean(Evernote.getAppContext(), "key_show_guide_page", false)
            activity.finish()
        }
        builder.build().show(activity.supportFragmentManager, "SoldeLioConfirmDialog")
    }

    override fun onFailure(t: Int, s: String?) {
        val builder = SoldeLioConfirmDialog.Builder()
        builder.message = activity.getString(R.string.ever_headphone_setting_unbind_failure_text)
        builder.positiveText = activity.getString(R.string.ever_headphone_setting_got_it_text)
        builder.build().show(activity.supportFragmentManager, "SoldeLioConfirmDialog")
    }
}
