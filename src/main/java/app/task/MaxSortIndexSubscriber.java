/*
 * Reads the largest sort_index among task rows with data_type 1 and passes it, together with the
 * emitter, to ResultEmitter.emit. If the query throws, the error is logged and 0 is passed
 * instead.
 */
package app.task;

import android.database.Cursor;

import com.evernote.eninkcontrol.model.ResultEmitter;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class MaxSortIndexSubscriber implements ObservableOnSubscribe {
    public final TaskListRepository this$0;

    public MaxSortIndexSubscriber(TaskListRepository taskListRepository) {
        this.this$0 = taskListRepository;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskListRepository taskListRepository = this.this$0;
        Objects.requireNonNull(taskListRepository);
        int maxSortIndex = 0;
        Cursor cursor = null;
        try {
            cursor = taskListRepository.getAccount().getDatabaseHelper().getReadableDatabase()
                    .rawQuery("SELECT MAX(sort_index) FROM task WHERE data_type=1", (String[]) null);
            // MAX over zero matching rows still returns one row holding NULL. getCount is
            // therefore 1 even when there are no data_type 1 rows, and what getInt returns for
            // that NULL depends on the cursor implementation.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxSortIndex = cursor.getInt(0);
            }
        } catch (Exception e) {
            TaskExtKt.logDataError("getMaxSortIndex error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ResultEmitter.emit(maxSortIndex, observableEmitter);
    }
}
