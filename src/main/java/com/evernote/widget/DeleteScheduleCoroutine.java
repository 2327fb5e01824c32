package com.evernote.widget;

import android.content.Context;

import com.obnevio.R;

/**
 * The list widget's reminders list (EvernoteWidgetListFactory, NoteListType.REMINDERS): the open
 * reminders of the widget's account, drawn as the note rows of EvernoteWidgetListFactory2, in the
 * order the widget's settings chose (reminderSort), under the title "Reminders".
 */
public class DeleteScheduleCoroutine extends EvernoteWidgetListFactory2 {

    public DeleteScheduleCoroutine(Context context, BridgeNotification settings, RelativeDateFormatter dateFormatter) {
        super(context, dateFormatter, settings, null);
    }

    @Override
    public String getTitle() {
        return appContext.getResources().getString(R.string.reminders);
    }
}
