/*
 * Moves every task with active 0 of a rule onto the given task's time of day while keeping each
 * row's own calendar date. It then recomputes each row's reminder time from its reminder type.
 * Rows match when rfc_rule_guid or rule_id equals the task's effective rule id, and the task
 * itself can be excluded. Each row is written back separately by guid. The emitted Boolean is
 * false if any update touched no row or an exception occurred.
 */
package app.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Calendar;

public final class DueTimeUpdater implements ObservableOnSubscribe<Boolean> {

    public final TaskRepository database;
    public final Task task;
    public final boolean includeCurrent;

    public DueTimeUpdater(TaskRepository database, Task task, boolean includeCurrent) {
        this.database = database;
        this.task = task;
        this.includeCurrent = includeCurrent;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws java.io.IOException {
        // the current task's guid is bound first when it is excluded
        String[] args = includeCurrent
                ? new String[]{task.getEffectiveRuleId(), task.getEffectiveRuleId()}
                : new String[]{task.guid, task.getEffectiveRuleId(), task.getEffectiveRuleId()};

        SQLiteDatabase db = database.getAccount().getDatabaseHelper().getWritableDatabase();
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT guid,due_time,reminder_type,reminder_time FROM task WHERE active = 0");
        // The guid filter comes before the rule filter to match the argument order chosen above.
        // Moving it would misbind the placeholders.
        if (!includeCurrent) {
            queryBuilder.append(" AND guid != ? ");
        }
        queryBuilder
                .append(" AND ")
                .append("( rfc_rule_guid = ? OR rule_id = ? )");

        // success starts true, so a query that matches no rows emits true.
        boolean success = true;
        try (Cursor cursor = db.rawQuery(queryBuilder.toString(), args)) {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String guid = cursor.getString(0);
                    long dueTime = cursor.getLong(1);
                    int reminderType = cursor.getInt(2);
                    long reminderTime = cursor.getLong(3);

                    // Only the time of day of the task's due time survives the date overwrite
                    // below.
                    long newDueTime = task.dueTime;
                    long newReminderTime;

                    // keep the stored date, take the time of day from the task
                    Calendar calendar = Calendar.getInstance();
                    // Fields are read in the device's default time zone. Example: a row due on the
                    // 3rd at 09:00, with the task due on the 10th at 14:30:20, becomes the 3rd at
                    // 14:30:20 with milliseconds zeroed.
                    calendar.setTimeInMillis(dueTime);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTimeInMillis(newDueTime);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(year, month, day);
                    newDueTime = calendar.getTimeInMillis();
                    // reminder time
                    if (newDueTime > 0) {
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(newDueTime);
                        newReminderTime = calendar.getTimeInMillis();
                        // Types 2 to 5 subtract fixed offsets of 300000, 1800000, 3600000 and
                        // 86400000 ms. Example: a new due time of 14:30 with type 3 gives a
                        // reminder at 14:00.
                        switch (reminderType) {
                            case 1:
                                // at the due time
                                break;
                            case 2:
                                newReminderTime -= 5 * 60 * 1000;
                                break;
                            case 3:
                                newReminderTime -= 30 * 60 * 1000;
                                break;
                            case 4:
                                newReminderTime -= 60 * 60 * 1000;
                                break;
                            case 5:
                                newReminderTime -= 24 * 60 * 60 * 1000;
                                break;
                            case 6:
                                // keep the hour and minute of the previous reminder
                                Calendar calendarReminderTime = Calendar.getInstance();
                                calendarReminderTime.setTimeInMillis(reminderTime);
                                // The reminder lands on the new due date at the old reminder's
                                // hour and minute. Seconds and milliseconds come from the new due
                                // time.
                                calendar.set(Calendar.HOUR_OF_DAY, calendarReminderTime.get(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendarReminderTime.get(Calendar.MINUTE));
                                newReminderTime = calendar.getTimeInMillis();
                                break;
                            // Any other type clears the reminder by storing -1.
                            default:
                                newReminderTime = -1;
                                break;
                        }
                    } else {
                        newReminderTime = reminderTime;
                    }
                    ContentValues values = new ContentValues();
                    values.put("due_time", newDueTime);
                    // The time-included flag is copied from the task onto every matched row.
                    values.put("is_include_time_in_due_time", task.isIncludeTimeInDueTime ? 1 : 0);
                    values.put("reminder_time", newReminderTime);
                    TaskExtKt.markDirtyColumns(values);
                    int affectRow = db.update("task", values, "guid=?", new String[]{guid});
                    TaskExtKt.logSyncAction("update " + guid + " from " + TaskExtKt.formatTime(dueTime) + " to " + TaskExtKt.formatTime(newDueTime) + ", reminderTime from " + TaskExtKt.formatTime(reminderTime) + " to " + TaskExtKt.formatTime(newReminderTime) + " affectRow=" + affectRow);
                    // Once success is false it stays false, so one zero-row update decides the
                    // result.
                    if (success) {
                        success = affectRow > 0;
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop. Rows already updated stay changed, and success becomes
            // false.
            success = false;
            TaskExtKt.logDataError("updateAllDueTime queryBefore Exception", e);
        }
        BooleanEmitter.emit(success, emitter);
    }
}
