package com.obnevio.main.view

import android.view.View
import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker
import com.evernote.ui.skittles.Skittle
import com.evernote.util.DialogFactory
import s6.InkSettings

class HandwritingOptionCallback internal constructor(
    private val tabView: MainTabView,
    private val tabItem: Skittle?,
    private val menuItem: View
) : DialogFactory.PenkitSelectListener {
    /**
     * Both handlers clear handwritingFirstShow before note creation starts. They differ only in
     * the penkit flag and the tracked label.
     */
    override fun onBuiltInInkSelected() {
        AppPrefs.handwritingFirstShow.set(false)
        AppPrefs.HUAWEI_PENKIT_ENABLE.set(false)
        // Reads back the value just stored, so InkSettings follows the saved preference.
        InkSettings.setPenkitEnabled(AppPrefs.HUAWEI_PENKIT_ENABLE.value)
        Tracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0)
        tabView.startNoteCreation(tabItem, menuItem)
    }

    override fun onHuaweiSelected() {
        AppPrefs.handwritingFirstShow.set(false)
        AppPrefs.HUAWEI_PENKIT_ENABLE.set(true)
        InkSettings.setPenkitEnabled(AppPrefs.HUAWEI_PENKIT_ENABLE.value)
        Tracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0)
        tabView.startNoteCreation(tabItem, menuItem)
    }
}
