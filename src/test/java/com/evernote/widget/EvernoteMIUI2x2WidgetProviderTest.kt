package com.evernote.widget

import android.appwidget.AppWidgetManager
import android.view.View
import com.obnevio.R
import com.obnevio.utils.GlobalPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvernoteMIUI2x2WidgetProviderTest {

    @Test
    fun aSignedInChinaAccountSeesTheToolbarInsteadOfTheSignInPrompt() {
        val app = RuntimeEnvironment.getApplication()
        GlobalPrefs.putBoolean(app, "miuiWidgetLoginStatus", true)
        GlobalPrefs.putBoolean(app, "miuiWidgetEnFlag", false)
        GlobalPrefs.putBoolean(app, "miuiWidgetEbFlag", false)

        // the launcher places the widget: its layout is inflated and onUpdate runs for the new id
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val view = widgets.getViewFor(widgets.createWidget(EvernoteMIUI2x2WidgetProvider::class.java, R.layout.app_widget_miui_2x2_layout))

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_tool_bar).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_not_login).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_account_not_support).visibility)
    }
}
