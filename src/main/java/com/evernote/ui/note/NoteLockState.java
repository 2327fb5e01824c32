/*
 * Holds a note's lock state: the lockable flag, the updateLaterDismissed flag, and who last edited
 * the note and when. It turns the last edit into a localized status text. saveState and
 * restoreState carry the fields across a Bundle under matching keys, and write or read the three
 * edit fields only when lockable is true. Both date formatters are created on first use and then
 * reused.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteLockState
{
    public boolean lockable;
    public boolean updateLaterDismissed;
    public String lastEditedUser;
    public long lastEditedTime;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    public NoteLockState(String s)
    {
        lockable = false;
        updateLaterDismissed = false;
        lastEditedUser = null;
        lastEditedTime = 0L;
        timeFormat = null;
        dateFormat = null;
    }

    public String getLastEditedText(Context context)
    {
        // The string chosen depends on what is known. No user gives note_updated, and a user with
        // time 0 gives note_updated_with_user. A known time gives a time-only or a full-date
        // string.
        if(lastEditedUser == null)
        {
            return context.getString(R.string.note_updated);
        }
        if(lastEditedTime == 0L)
        {
            return context.getString(R.string.note_updated_with_user, new Object[] {
                lastEditedUser
            });
        }
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(lastEditedTime);
        // The same-day test compares year and day of year in the default time zone. For example,
        // an edit at 9:05 this morning renders as a time such as 9:05 AM, while yesterday's edit
        // renders with its full date.
        if(calendar1.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
        {
            if(timeFormat == null)
            {
                timeFormat = new SimpleDateFormat("h:mm a");
            }
            return context.getString(R.string.note_updated_with_user_time, new Object[] {
                lastEditedUser, timeFormat.format(new Date(lastEditedTime))
            });
        } else
        {
            if(dateFormat == null)
            {
                dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
            }
            return context.getString(R.string.note_updated_with_user_date, new Object[] {
                lastEditedUser, dateFormat.format(new Date(lastEditedTime))
            });
        }
    }

    public void restoreState(Bundle bundle)
    {
        lockable = bundle.getBoolean("note_lockis_lockable");
        // The edit fields are read only when lockable was saved as true; otherwise they keep their
        // current values.
        if(lockable)
        {
            updateLaterDismissed = bundle.getBoolean("note_lockupdate_later_dimissed");
            lastEditedUser = bundle.getString("note_locklast_edited_user");
            lastEditedTime = bundle.getLong("note_locklast_edited_time");
        }
    }

    public void saveState(Bundle bundle)
    {
        bundle.putBoolean("note_lockis_lockable", lockable);
        if(lockable)
        {
            bundle.putBoolean("note_lockupdate_later_dimissed", updateLaterDismissed);
            bundle.putString("note_locklast_edited_user", lastEditedUser);
            bundle.putLong("note_locklast_edited_time", lastEditedTime);
        }
    }
}
