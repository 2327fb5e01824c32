package com.evernote.task.ui.activity

import app.deeplink.buildDeepLinkIntent
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.main.MainTabType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskHomeActivityTest {

    @Test
    fun aMonthCalendarLinkOpensAnUnpaidUserOnTheCalendarInListView() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val account = signIn()
        AppPrefs.lastCheckCalendarTab.setValue(ViewType.WEEK.value)
        // the deep link handler builds the intent for obnevio://openCalendar?view=month
        val intent = RuntimeEnvironment.getApplication().buildDeepLinkIntent("obnevio://openCalendar?view=month")!!
        Robolectric.buildActivity(TaskHomeActivity::class.java, intent).create()

        assertEquals(MainTabType.TAB_CALENDAR.value, AppPrefs.lastCheckTab.value)
        // the month view is for paying users: a basic account gets the list view
        assertEquals(ViewType.LIST.value, AppPrefs.lastCheckCalendarTab.value)
    }
}
