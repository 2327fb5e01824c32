package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.utils.futures.a_2;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import fs.ObservableEmitter;
import fs.ObservableOnSubscribe;

/**
 * Deactivates the rule's occurrences due at or after dueTime, and also the task itself whatever
 * its own due time is.
 */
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
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        String whereClause = "rfc_rule_guid=? AND ( due_time>=? OR guid=?)";
        String[] args = new String[]{task.getEffectiveRuleId(), String.valueOf(dueTime), task.guid};

        SQLiteDatabase db = a_2.e(database);

        ContentValues values = new ContentValues();
        // Other queries select only active=0, so these rows drop out of them.
        values.put("active", 1);
        TaskExtKt.markDirtyValues(values);

        // Nothing is caught here, so an update failure escapes from subscribe.
        int affectedRow = db.update("task", values, whereClause, args);

        TaskExtKt.logTaskDue(task, "updateCurrentAndAfterDueTime inactive task affectedRow=" + affectedRow);
        BooleanEmitter.emit(affectedRow > 0, emitter);
    }
}
