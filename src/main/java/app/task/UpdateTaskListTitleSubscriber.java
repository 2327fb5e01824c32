/*
 * Pushes a renamed task list's title into the task rules that its tasks use. It collects the tasks
 * filterTasksByTimeAndList returns for the list guid and maps them to their effective rule ids. It
 * reads those task_rule rows, rewrites each row's basic_prop_json with the new title and marks it
 * dirty, then refreshes the rule cache for those ids. It emits true after a full pass, or logs and
 * emits false if any step throws.
 */
package app.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskBasicProp;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.task.calendar.helper.TaskRuleExt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UpdateTaskListTitleSubscriber implements ObservableOnSubscribe {
    public final String $listGuid;
    public final String $newTitle;
    public final TaskRuleDao this$0;

    public UpdateTaskListTitleSubscriber(TaskRuleDao taskRuleDao, String listGuid, String newTitle) {
        this.this$0 = taskRuleDao;
        this.$listGuid = listGuid;
        this.$newTitle = newTitle;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) throws IOException {
        TaskRuleDao taskRuleDao = this.this$0;
        String listGuid = this.$listGuid;
        String newTitle = this.$newTitle;
        SQLiteDatabase writableDatabase = taskRuleDao.getAccount().getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;
        // A null time argument is passed along with the list guid. Only the values of the returned
        // map, the tasks, are used below.
        HashMap filterTasksByTimeAndList = TaskExtKt.filterTasksByTimeAndList(null, listGuid);
        try {
            // Tasks of one rule each contribute the same id, so the list can hold duplicates. The
            // IN clause matches each rule once regardless.
            List ruleIds = CollectionsKt.map(filterTasksByTimeAndList.values(), (Function1<Task, String>) Task::getEffectiveRuleId);
            // each rule id becomes an escaped SQL string literal
            List<String> quotedRuleIds = new ArrayList<>();
            for (Object ruleId : ruleIds) {
                // String.valueOf turns a null rule id into the text "null" before it is escaped.
                quotedRuleIds.add(DatabaseUtils.sqlEscapeString(String.valueOf(ruleId)));
            }
            // With no tasks the clause becomes " IN ()". SQLite accepts an empty list and returns
            // no rows, so the pass still ends with true.
            String inClause = " IN (" + TextUtils.join(",", quotedRuleIds) + ")";
            cursor = writableDatabase.rawQuery("SELECT rule_guide,basic_prop_json FROM task_rule WHERE rule_guide" + inClause, (String[]) null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String ruleGuid = cursor.getString(cursor.getColumnIndex("rule_guide"));
                    String basicPropJson = cursor.getString(cursor.getColumnIndex("basic_prop_json"));
                    // Each rule is updated in its own statement, with no enclosing transaction. If
                    // a later row fails, the earlier rules keep the new title while false is
                    // emitted.
                    TaskBasicProp basicProp = TaskBasicProp.Companion.fromJson(basicPropJson);
                    basicProp.setTaskListTitle(newTitle);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("basic_prop_json", basicProp.toJson());
                    TaskRuleExt.markDirty(contentValues);
                    TaskExtKt.logSyncAction("update rule " + ruleGuid + " task list title " + newTitle + " affected row " + (long) writableDatabase.update("task_rule", contentValues, "rule_guide =? ", new String[]{ruleGuid}));
                }
            }
            // Kotlin's map builds an ArrayList, which this cast relies on. The cache is refreshed
            // only after every row has been rewritten, and a failure here also yields false.
            TaskExtKt.batchUpdateTaskRuleCache((String[]) ((ArrayList) ruleIds).toArray(new String[0]), true);
        } catch (Exception e) {
            TaskExtKt.logUiError("updateTaskListTitleInTaskList " + listGuid + " new title " + newTitle, e);
            observableEmitter.onNext(Boolean.FALSE);
            observableEmitter.onComplete();
            return;
        } finally {
            // finally closes the cursor on both paths. On failure this happens after false is
            // emitted; on success it happens before true is emitted.
            if (cursor != null) {
                cursor.close();
            }
        }
        observableEmitter.onNext(Boolean.TRUE);
        observableEmitter.onComplete();
    }
}
