package com.evernote.widget

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.obnevio.R
import com.obnevio.utils.GlobalPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvernoteMIUI4x2WidgetProviderTest {

    @Test
    fun anInternationalAccountIsToldTheWidgetDoesNotSupportIt() {
        val app = RuntimeEnvironment.getApplication()
        // as the ACTION_MIUI_WIDGET_SYNC_ACCOUNT_DATA broadcast stores them for a signed-in international account
        GlobalPrefs.putBoolean(app, "miuiWidgetLoginStatus", true)
        GlobalPrefs.putBoolean(app, "miuiWidgetEnFlag", true)
        GlobalPrefs.putBoolean(app, "miuiWidgetEbFlag", false)

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val view = widgets.getViewFor(widgets.createWidget(EvernoteMIUI4x2WidgetProvider::class.java, R.layout.app_widget_miui_4x2_layout))

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_account_not_support).visibility)
        assertEquals(app.getString(R.string.app_widget_miui_4x2_en_account_not_support),
            view.findViewById<TextView>(R.id.tv_account_not_support).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_tool_bar).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_not_login_click_area).visibility)
    }
}
