/*
 * Counts task rows in the account's readable database and emits that one count, then completes.
 * The SQL is one of two strings chosen by queryVariant. It binds a timestamp, the task's effective
 * rule id and its guid. A failure while opening the database or running the query is logged, and
 * the count falls back to zero instead of an error being signalled.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import taskdb.BeforeOpenTaskQueries;

public final class BeforeOpenTaskCount implements ObservableOnSubscribe<Integer> {

    public final TaskRepository database;
    public final Long timeMillis;
    public final Task task;
    public final Boolean queryVariant;

    public BeforeOpenTaskCount(TaskRepository database, Long timeMillis, Task task, Boolean queryVariant) {
        this.database = database;
        this.timeMillis = timeMillis;
        this.task = task;
        this.queryVariant = queryVariant;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) {
        int size = 0;
        try {
            SQLiteDatabase db = database.getAccount().getDatabaseHelper().getReadableDatabase();
            // The arguments bind in the order time, rule id, guid, so both SQL strings need three
            // placeholders in that order.
            final String[] args = new String[]{String.valueOf(timeMillis), String.valueOf(task.getEffectiveRuleId()), task.guid};

            // queryVariant is a boxed Boolean, so a null here throws on unboxing. The outer catch
            // logs it and zero is emitted.
            String sql = queryVariant ? BeforeOpenTaskQueries.BEFORE_OPEN_COUNT_VARIANT_SQL : BeforeOpenTaskQueries.BEFORE_OPEN_COUNT_SQL;
            try (Cursor cursor = db.rawQuery(sql, args)) {
                // Only the first column of the first row is read. An empty result leaves size at
                // zero.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                }
            } catch (Exception ex) {
                TaskExtKt.logDataError("getBeforeOpenTaskCountFromDb inner Exception", ex);
            }
        } catch (Exception e) {
            TaskExtKt.logDataError("getBeforeOpenTaskCountFromDb Exception", e);
        }
        TaskExtKt.logDue(task, "getBeforeOpenTaskCountFromDb " + size);
        emitter.onNext(size);
        emitter.onComplete();
    }
}
