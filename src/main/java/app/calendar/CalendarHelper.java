/*
 * Adds one event with a single alert reminder to the device calendar through the calendar content
 * provider. The event goes into the first calendar row the query returns, and then a reminder row
 * is tied to the new event's id. If no calendar exists, or the event insert throws or returns no
 * URI, the method returns quietly without adding anything.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;


import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {

    static public void addCalendarEvent(Context context, String title, String description, long startTime, long endTime, int reminderDays){

        // fetch the first calendar
        Uri calendarURI = Uri.parse("content://com.android.calendar/calendars");
        // -1 means no calendar was found; it stays so when the cursor is null or empty, and the
        // check below then returns early.
        int calendarID = -1;

        Cursor cursor = context.getContentResolver().query(calendarURI, null,null,null,null);
        try {
            if((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                // Only the first row is read, so the choice of calendar depends on the provider's
                // row order.
                calendarID = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Create Event
        if(calendarID < 0)
            return;

        // The Calendar round trip keeps startTime unchanged, and the end keeps the caller's
        // duration: start 1000 and end 3601000 give startEpoch 1000 and endEpoch 3601000.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        long startEpoch = cal.getTime().getTime();
        cal.setTimeInMillis(startEpoch + (endTime - startTime));
        long endEpoch = cal.getTime().getTime();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);

        //noinspection ConstantConditions
        event.put(Events.CALENDAR_ID, calendarID);
        event.put(Events.DTSTART, startEpoch);
        event.put(Events.DTEND, endEpoch);
        event.put(Events.HAS_ALARM, 1);
        // The event is tagged with the device's current default time zone id.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri;
        try {
            eventUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
            if (eventUri==null)
                return;
        } catch (Exception e) {
            return;
        }

        // add reminder

        long eventID = ContentUris.parseId(eventUri);

        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
        // The lead time is in minutes, so reminderDays 2 gives 2 * 24 * 60 = 2880, and 0 alerts at
        // the start time.
        reminders.put(CalendarContract.Reminders.MINUTES, reminderDays * 24 * 60);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // This insert has no try around it, so a provider failure here reaches the caller, unlike
        // the event insert above.
        context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
    }

}
