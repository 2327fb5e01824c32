/*
 * Listener for the pen kit choice dialog. Both callbacks clear handwritingFirstShow and store the
 * chosen pen kit flag. They push that stored flag into InkSettings, log a create_handwriting_note
 * event labelled by the choice, and then forward the original tab item and menu view to
 * MainTabView.onMenuItemSelected.
 */
package com.obnevio.main.view

import android.view.View
import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker
import com.evernote.ui.skittles.Skittle
import com.evernote.util.DialogFactory
import com.evernote.eninkcontrol.settings.InkSettings

class HandwritingOptionCallback internal constructor(
    private val tabView: MainTabView,
    private val tabItem: Skittle?,
    private val menuItem: View
) : DialogFactory.PenkitSelectListener {
    override fun onObnevioSelected() {
        AppPrefs.handwritingFirstShow.setValue(false)
        AppPrefs.HUAWEI_PENKIT_ENABLE.setValue(false)
        // Reads the value back from the preference rather than passing the literal.
        InkSettings.setHuaweiInkActive(AppPrefs.HUAWEI_PENKIT_ENABLE.value)
        Tracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0)
        // tabItem is nullable in the constructor, so a null item throws NullPointerException here
        // after the preferences and event are already written.
        tabView.onMenuItemSelected(tabItem!!, menuItem)
    }

    override fun onHuaweiSelected() {
        AppPrefs.handwritingFirstShow.setValue(false)
        AppPrefs.HUAWEI_PENKIT_ENABLE.setValue(true)
        InkSettings.setHuaweiInkActive(AppPrefs.HUAWEI_PENKIT_ENABLE.value)
        Tracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0)
        tabView.onMenuItemSelected(tabItem!!, menuItem)
    }
}
