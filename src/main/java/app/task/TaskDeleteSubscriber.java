/*
 * Type 0 sets active to 1 on task rows that share the task's effective rule id and still have
 * active 0, marking them dirty. The apply mode sets the scope through a where clause and a
 * matching bind array. It emits true when at least one row changed, and false for an unknown mode
 * or when nothing matched. Any other type passes a list and two sort settings to
 * VocabularySortManager.sortAndEmit, which does the emitting.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.task.model.Task;
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.List;

public final class TaskDeleteSubscriber implements ObservableOnSubscribe {
    public final int type;
    public final Object source;
    public final Object mode;
    public final Object task;

    public TaskDeleteSubscriber(Object source, Object mode, Object task, int type) {
        this.type = type;
        this.source = source;
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) throws IOException {
        switch (this.type) {
            case 0:
                TaskRepository taskRepository = (TaskRepository) this.source;
                Integer mode = (Integer) this.mode;
                Task task = (Task) this.task;
                SQLiteDatabase writableDatabase = taskRepository.getAccount().getDatabaseHelper().getWritableDatabase();
                // Mode 1 covers every active-0 row of the rule, and mode 2 covers only the row
                // with this task's guid. Mode 3 covers that row plus every row due at or after
                // this task. Any other mode leaves the selection empty.
                int applyType = mode;
                String selection = "";
                if (applyType != 1) {
                    if (applyType != 2) {
                        if (applyType == 3) {
                            selection = "rfc_rule_guid=? AND active=0 AND ( due_time>=? OR guid=?)";
                        }
                    } else {
                        selection = "rfc_rule_guid=? AND active=0 AND guid=?";
                    }
                } else {
                    selection = "rfc_rule_guid=? AND active=0";
                }
                boolean deleted = false;
                // An empty where clause would make update touch every row in the table. An unknown
                // mode therefore emits false without writing anything.
                if (TextUtils.isEmpty(selection)) {
                    observableEmitter.onNext(Boolean.FALSE);
                    observableEmitter.onComplete();
                    return;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("active", (Integer) 1);
                TaskExtKt.markDirtyColumns(contentValues);
                // The default array fits mode 2: the rule id, then a placeholder that is replaced
                // by the guid. Modes 1 and 3 replace it with arrays of one and three entries to
                // match their placeholders. Example: mode 3 with dueTime 2000 binds the rule id,
                // "2000", then the guid.
                String[] selectionArgs = {task.getEffectiveRuleId(), ""};
                int argsType = mode;
                if (argsType != 1) {
                    if (argsType != 2) {
                        if (argsType == 3) {
                            selectionArgs = new String[]{task.getEffectiveRuleId(), String.valueOf(task.dueTime), task.guid};
                        }
                    } else {
                        selectionArgs[1] = String.valueOf(task.guid);
                    }
                } else {
                    selectionArgs = new String[]{task.getEffectiveRuleId()};
                }
                // The changed-row count is logged before it is reduced to a boolean.
                int update = writableDatabase.update("task", contentValues, selection, selectionArgs);
                TaskExtKt.logDue(task, "deleteTaskByApplyType affectedRow=" + update);
                if (update > 0) {
                    deleted = true;
                }
                observableEmitter.onNext(Boolean.valueOf(deleted));
                observableEmitter.onComplete();
                return;
            default:
                // In this branch the source, mode and task fields carry the list and the two sort
                // settings.
                VocabularySortManager.INSTANCE.sortAndEmit((List) this.source, (VocabularySortManager.SortByAll) this.mode, (VocabularySortManager.SortByASC) this.task, observableEmitter);
                return;
        }
    }
}
