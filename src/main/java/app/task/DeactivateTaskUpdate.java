/*
 * Sets active to 1 on tasks whose rfc_rule_guid equals the task's effective rule id and that are
 * either due at or after dueTime or are the task's own row. It marks the columns dirty through a
 * helper and emits whether any row changed.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;


import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class DeactivateTaskUpdate implements ObservableOnSubscribe<Boolean> {

    public final TaskRepository database;
    public final Task task;
    public final long dueTime;

    public DeactivateTaskUpdate(TaskRepository database, Task task, long dueTime) {
        this.database = database;
        this.task = task;
        this.dueTime = dueTime;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws java.io.IOException {
        // Example: with dueTime 1000, rule rows due at 1000 or later are changed, and so is the
        // task's own row even if it is due earlier.
        String whereClause = "rfc_rule_guid=? AND ( due_time>=? OR guid=?)";
        String[] args = new String[]{task.getEffectiveRuleId(), String.valueOf(dueTime), task.guid};

        SQLiteDatabase db = database.getAccount().getDatabaseHelper().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("active", 1);
        TaskExtKt.markDirtyColumns(values);

        // Database errors are not caught here and leave subscribe before anything is emitted.
        int affectedRow = db.update("task", values, whereClause, args);

        TaskExtKt.logDue(task, "updateCurrentAndAfterDueTime inactive task affectedRow=" + affectedRow);
        BooleanEmitter.emit(affectedRow > 0, emitter);
    }
}
