package com.evernote.widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.evernote.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetProviderBaseTest {

    @Test
    fun theFirstWidgetPlacedIsRememberedAndTheListWidgetsRefreshIsScheduled() {
        val app = RuntimeEnvironment.getApplication()
        // a list widget already stands on the home screen
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(4, ComponentName(app, EvernoteWidgetListProvider::class.java))

        // the system's broadcast when the first action bar widget is placed
        EvernoteWidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, EvernoteWidgetProvider::class.java))

        assertTrue(AppPrefs.widgetFleUserHasAddedWidget.value)
        val list = ComponentName(app, EvernoteWidgetListProvider::class.java)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .single { it.operation != null && shadowOf(it.operation).savedIntent.component == list }
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval)
        assertEquals("com.evernote.widget.ACTION_SCHEDULED_UPDATE", shadowOf(alarm.operation).savedIntent.action)
    }
}
