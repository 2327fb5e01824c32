/*
 * Runs the OPEN_TASK_COUNT_IN_RULE query for the task's effective rule id and reads the first
 * column as a count. It logs that number against the task, emits it as an Integer and completes.
 * Any failure while opening the database or running the query is printed and leaves the count at
 * 0.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import taskdb.BeforeOpenTaskQueries;

import java.util.Objects;

public final class OpenTaskCountSubscriber implements ObservableOnSubscribe {
    public final TaskRepository this$0;
    public final Task $task;

    public OpenTaskCountSubscriber(TaskRepository taskRepository, Task task) {
        this.this$0 = taskRepository;
        this.$task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskRepository taskRepository = this.this$0;
        Task task = this.$task;
        Objects.requireNonNull(taskRepository);
        Integer count = 0;
        try {
            SQLiteDatabase readableDatabase = taskRepository.getAccount().getDatabaseHelper().getReadableDatabase();
            // The query gets exactly one bind argument, the rule id. String.valueOf turns a null
            // id into the text "null" instead of throwing.
            String[] selectionArgs = {String.valueOf(task.getEffectiveRuleId())};
            // try-with-resources closes the cursor. Only the first column of the first row is read
            // as the count.
            try (Cursor cursor = readableDatabase.rawQuery(BeforeOpenTaskQueries.OPEN_TASK_COUNT_IN_RULE, selectionArgs)) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaskExtKt.logDue(task, "getAllOpenTaskCountInRuleFromDb " + count);
        observableEmitter.onNext(count);
        observableEmitter.onComplete();
    }
}
