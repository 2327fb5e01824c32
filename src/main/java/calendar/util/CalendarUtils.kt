/*
 * Helpers around the device calendar. One reports whether calendar read access is granted and the
 * subscription preference is on, and the other opens a calendar event in the app that handles the
 * view intent, logging instead of throwing if it cannot start.
 */
package calendar.util

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import logging3.Timber
import androidx.core.content.ContextCompat
import com.evernote.AppPrefs
import logging3.Timber as b_2

object CalendarUtils {

    private val _private_COLOR_WHITE = Color.parseColor("#909090")

    //是否订阅了系统日历
        fun isSystemCalendarSubscribed(context: Context): Boolean {
            // The permission is checked first, so the preference is read only once access is
            // granted, and both must hold.
            val hasOpen =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED && AppPrefs.isSubscribeSystemCalendar.value
            return hasOpen
    }

    /**
     * 打开系统日历
     */
    fun openCalendarEvent(
        context: Context,
        eventId: Long,
        event_begins: Long,
        event_ends: Long
    ) {
        // The event is addressed by appending eventId to the Events content URI.
        val uri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        val mIntent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event_begins)
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event_ends)
            // The new-task flag lets a context that is not an activity start the calendar screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure, such as no app handling the intent, is only logged, and the caller gets no
        // signal.
        try {
            context.startActivity(mIntent)
        } catch (e: Exception) {
            if (b_2.isLoggable(6, null)) {
                Timber.log(6, null, null, "open system calendar event throw exception:" + e)
            }
        }
    }

}
