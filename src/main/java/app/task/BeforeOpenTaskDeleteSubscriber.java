/*
 * In the task table, sets active to 1 on the rows of this task's effective rule that are due
 * before it and still have active 0 and task_state 1. It also clears their rule columns and marks
 * them dirty. It emits true if any row changed, and false otherwise, including when the database
 * work throws.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class BeforeOpenTaskDeleteSubscriber implements ObservableOnSubscribe {
    public final TaskRepository this$0;
    public final Task $task;

    public BeforeOpenTaskDeleteSubscriber(TaskRepository taskRepository, Task task) {
        this.this$0 = taskRepository;
        this.$task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskRepository taskRepository = this.this$0;
        Task task = this.$task;
        Objects.requireNonNull(taskRepository);
        boolean deleted = false;
        try {
            SQLiteDatabase writableDatabase = taskRepository.getAccount().getDatabaseHelper().getWritableDatabase();
            // The bind order follows the where clause: the task's dueTime for due_time<? first,
            // then its effective rule id for rfc_rule_guid=?. Example: with dueTime 5000, only
            // rows of that rule due before 5000 are touched, and a row due exactly at 5000 is not.
            String[] selectionArgs = {String.valueOf(task.dueTime), task.getEffectiveRuleId()};
            ContentValues contentValues = new ContentValues();
            contentValues.put("active", (Integer) 1);
            TaskExtKt.clearRuleColumns(contentValues);
            TaskExtKt.markDirtyColumns(contentValues);
            int update = writableDatabase.update("task", contentValues, "due_time<? AND rfc_rule_guid=? AND active=0 AND task_state=1", selectionArgs);
            if (update > 0) {
                deleted = true;
            }
            TaskExtKt.logSyncAction("updateBeforeOpenTaskDelete affectedRow " + update);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BooleanEmitter.emit(deleted, observableEmitter);
    }
}
