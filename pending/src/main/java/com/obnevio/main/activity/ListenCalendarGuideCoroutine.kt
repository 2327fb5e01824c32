/*
 * Suspends while collecting the presenter's calendar-guide flow, handing each value to a
 * CalendarGuideCollector.
 */
package com.obnevio.main.activity

suspend fun MainActivity.listenCalendarGuideCoroutine(activity: MainActivity) {
    MainActivity.getPresenter(activity).getCalendarGuideFlow().collect(CalendarGuideCollector(activity))
}
