/*
 * Header entrance that picks its target screen from a saved device record. If the account prefs
 * hold a device under "everreccard_last_device", the device screen opens; otherwise the home
 * screen opens. A click event is tracked afterwards in both cases.
 */
package com.obnevio.home.view.headericon

import android.content.Intent
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.utils.AccountPrefs

class EverRecCardIcon : HeaderIcon() {
    init {
        configKey = "home_rec_card"
    }

    override fun onClick(view: View) {
        val context = view.context
        var currentSaveDevice: ResumeOffsetManager.SavedDevice? = null
        try {
            currentSaveDevice = AccountPrefs.getSerializable(
                    Evernote.getAppContext(),
                    "everreccard_last_device"
            ) as ResumeOffsetManager.SavedDevice?
        } catch (e: Exception) {
            // A failed read or cast is logged and leaves the record null, which routes the click
            // to the home screen.
            GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
        }
        if (currentSaveDevice != null) {
            EverRecCardDeviceActivity.start(context)
        } else {
            context.startActivity(Intent(context, EverRecCardHomeActivity::class.java))
        }
        EverRecCardTracker.track({
            setCategory("redesign")
            setLabel("click_xiangyu")
            setAction("homepage")
        })
    }
}
