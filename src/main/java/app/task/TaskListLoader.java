/*
 * Queries task lists with data_type 1 and active 0, highest sort index first, and emits them as
 * one list before completing. The list whose guid is "default" goes to the front when
 * includeDefault is set and is dropped otherwise. Every other list keeps the query's order. Any
 * exception is logged, and whatever was collected so far is still emitted.
 */
package app.task;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;
import com.evernote.util.StringUtils2;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class TaskListLoader implements ObservableOnSubscribe<List<TaskList>> {

    public final TaskListRepository store;
    public final boolean includeDefault;

    public TaskListLoader(TaskListRepository store, boolean includeDefault) {
        this.store = store;
        this.includeDefault = includeDefault;
    }

    @Override
    public void subscribe(ObservableEmitter<List<TaskList>> emitter) {
        List<TaskList> taskLists = new ArrayList<>();
        try {
            try (Cursor cursor = store.getAccount().getQueryHelper().query(ProviderContract.TaskListColumns.CONTENT_URI,
                    null, "data_type=1 AND active=0", null, "sort_index DESC")) {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TaskList taskList = TaskList.fromCursor(cursor);
                        if (StringUtils2.isEqual(taskList.guid, "default")) {
                            if (includeDefault) {
                                // Inserting at index 0 puts the default list first wherever it
                                // appears in the cursor. A second default row would be placed in
                                // front of the first.
                                taskLists.add(0, taskList);
                            }
                        } else {
                            taskLists.add(taskList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            TaskExtKt.logDataError("getTaskListWithTaskCount error", e);
        }
        emitter.onNext(taskLists);
        emitter.onComplete();
    }
}
