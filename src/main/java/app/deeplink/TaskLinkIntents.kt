/*
 * Turns app-specific deep-link strings into Android intents for the task and calendar screens.
 * isTaskDeepLink tests the same three prefixes that buildDeepLinkIntent branches on, so a caller
 * can check a link before building its intent. Event links look the event up in the local schedule
 * database and open its detail screen, or fall back to the calendar list tab when it is absent.
 * Other links open the home activity with a tab id and, for calendar links, a view type in the
 * extras.
 */
package app.deeplink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.util.UrlUtils as UrlParser
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.main.MainTabType

fun String.isTaskDeepLink() = startsWith("obnevio://openTask") ||
        startsWith("obnevio://openCalendar") ||
        startsWith("obnevio://openEvent")

/**
 * An unmatched string still yields a non-null intent with no target class and an empty bundle.
 */
fun Context.buildDeepLinkIntent(deepLink: String): Intent? {
    var intent = Intent()
    val bundle = Bundle()
    when {
        deepLink.startsWith("obnevio://openEvent") -> {
            val queryParams = UrlParser.getQueryParamsSafely(deepLink)
            val eventId = queryParams["id"]
            // A missing or non-numeric value falls back to the current time, so startTime=abc
            // becomes now; endTime works the same way.
            val startTime = runCatching {
                queryParams["startTime"]?.toLong() ?: System.currentTimeMillis()
            }.getOrElse { System.currentTimeMillis() }
            val endTime = runCatching {
                queryParams["endTime"]?.toLong() ?: System.currentTimeMillis()
            }.getOrElse { System.currentTimeMillis() }

            // A link without an id searches with an empty guid.
            val event = ScheduleEventDbHelper().findEventByGuid(eventId ?: "")
            if (event == null) {
                intent.setClass(this, TaskHomeActivity::class.java)
                bundle.putInt("EXTRA_TAB_ID", MainTabType.TAB_CALENDAR.value)
                bundle.putInt("extra_view_type_id", ViewType.LIST.value)
                intent.putExtras(bundle)
            } else {
                val scheduleEvent = ScheduleEvent(
                    guid = eventId ?: "",
                    eventStartTime = startTime,
                    eventEndTime = endTime,
                )

                // The intent is replaced entirely, so the bundle attached at the end is empty on
                // this path and adds nothing.
                intent = EventDetailActivity.createIntent(
                    context = this,
                    event = scheduleEvent,
                    createMode = false
                )
            }
        }

        deepLink.startsWith("obnevio://openTask") -> {
            intent.setClass(this, TaskHomeActivity::class.java)
            bundle.putInt("EXTRA_TAB_ID", MainTabType.TAB_TASK.value)
        }

        deepLink.startsWith("obnevio://openCalendar") -> {
            intent.setClass(this, TaskHomeActivity::class.java)
            bundle.putInt("EXTRA_TAB_ID", MainTabType.TAB_CALENDAR.value)
            val queryParams = UrlParser.getQueryParamsSafely(deepLink)
            // Without a view parameter no view type is set, so the screen uses its own default; an
            // unrecognised value such as view=year selects the list view.
            if (queryParams.containsKey("view")) {
                when (queryParams["view"]) {
                    "month" -> bundle.putInt("extra_view_type_id", ViewType.MONTH.value)
                    "week" -> bundle.putInt("extra_view_type_id", ViewType.WEEK.value)
                    "day" -> bundle.putInt("extra_view_type_id", ViewType.DAY.value)
                    "list" -> bundle.putInt("extra_view_type_id", ViewType.LIST.value)
                    else -> {
                        bundle.putInt("extra_view_type_id", ViewType.LIST.value)
                    }
                }
            }
        }

    }
    intent.putExtras(bundle)
    return intent
}
