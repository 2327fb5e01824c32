package com.obnevio.everreccard.ui.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.launch

internal class SelectDeviceClickHandler (private val sheet: EverRecCardSelectDeviceBottomSheet): (View) -> Unit {
    override fun invoke(view: View) {
        try {
            val activity: FragmentActivity? = sheet.getHostActivity()
            if (activity != null) {
                val hasLastDevice: Boolean
                // A missing manager throws here. The outer catch logs it, so the sheet stays open.
                val everRecCardManager: EverRecCardManager = EverRecCardManager.getInstance()
                    ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")

                val savedDevice: ResumeOffsetManager.SavedDevice? = try {
                    val context = Evernote.getAppContext()
                    AccountPrefs.getSerializable(
                        context,
                        "everreccard_last_device"
                    ) as ResumeOffsetManager.SavedDevice?
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
                    null
                }

                // Routing: with no saved device, go to the home screen. With a saved device that
                // is not connected, open the device screen. Otherwise start live transcription.
                hasLastDevice = savedDevice != null
                val hasPermission = everRecCardManager.isConnected()
                if (!hasLastDevice) {
                    activity.startActivity(Intent(activity, EverRecCardHomeActivity::class.java))
                } else {
                    if (!hasPermission) {
                        // If there is no context, nothing opens, but the sheet is still dismissed.
                        val context: Context? = sheet.getContext()
                        if (context != null) {
                            EverRecCardDeviceActivity.start(context)
                        }
                    } else {
                        // Runs in the activity's lifecycleScope, so it is cancelled if the
                        // activity is destroyed.
                        activity.lifecycleScope.launch {
                            EverRecCardLiveTranscribeActivity.checkDeviceRecordingAndStart(
                                activity,
                                view
                            )
                        }
                    }
                }
                sheet.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("handleMeetingRecordingClick error", e)
        }
        // Tracking runs on every tap, even after an error or with no host activity.
        EverRecCardTracker.track({
            setCategory("new_note")
            setLabel("recording_xiangyu")
            setAction("skittle")
        })
    }
}
