/*
 * Sets the given state, and the current time as finished time, on earlier tasks of the same rule
 * that have active 0 and task_state 1. It also clears rule columns and marks columns dirty through
 * helpers. It emits whether any row changed. An exception is logged and reported as false.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TaskStateUpdate implements ObservableOnSubscribe<Boolean> {

    public final TaskRepository database;
    public final Task task;
    public final int state;

    public TaskStateUpdate(TaskRepository database, Task task, int state) {
        this.database = database;
        this.task = task;
        this.state = state;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        boolean success = false;
        try {
            SQLiteDatabase db = database.getAccount().getDatabaseHelper().getWritableDatabase();
            //上一次存在的任务，改为已完成
            String mSelection = "due_time<? AND rfc_rule_guid=? AND active=0 AND task_state=1";
            // Only rows due strictly before the task's due time match. Example: with a due time of
            // 1000, a row due at 999 is updated and one due at 1000 is not.
            String[] selectionArgs = new String[]{String.valueOf(task.dueTime), task.getEffectiveRuleId()};
            ContentValues contentValues = new ContentValues();
            contentValues.put("task_state", state);
            // Every matched row gets this one timestamp, read once before the update.
            contentValues.put("finished_time", System.currentTimeMillis());
            TaskExtKt.clearRuleColumns(contentValues);
            TaskExtKt.markDirtyColumns(contentValues);
            int affectedRow = db.update("task", contentValues, mSelection, selectionArgs);
            success = affectedRow > 0;
            TaskExtKt.logSyncAction("updateBeforeOpenTaskCompleteInDb affectedRow " + affectedRow);
        } catch (Exception e) {
            TaskExtKt.logSyncAction("updateBeforeOpenTaskCompleteInDb " + e.getMessage());
        }

        BooleanEmitter.emit(success, emitter);
    }
}
