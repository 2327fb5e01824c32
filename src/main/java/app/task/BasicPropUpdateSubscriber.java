/*
 * Runs one of two jobs, chosen by the type code given at construction. With type 0 it serializes a
 * task rule's basic properties to JSON and writes them into the task_rule row that matches the
 * rule's guid. It then marks that row dirty, logs the row count, and emits whether any row changed
 * before completing. Any other type passes the owner view, the display options and the emitter to
 * showReminderOptionsPopup, and emits nothing itself.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.evernote.task.model.TaskRule;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ReminderOptionsPopupKt;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.task.calendar.helper.TaskRuleExt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

public final class BasicPropUpdateSubscriber implements ObservableOnSubscribe {
    /**
     * Selects the branch in subscribe: 0 runs the rule update, and any other value runs the popup.
     * owner and argument must hold the types that branch casts them to, or subscribe throws
     * ClassCastException.
     */
    public final int type;
    public final Object owner;
    public final Object argument;

    public BasicPropUpdateSubscriber(Object owner, Object argument, int type) {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) throws IOException {
        switch (this.type) {
            case 0:
                TaskRuleDao taskRuleDao = (TaskRuleDao) this.owner;
                TaskRule taskRule = (TaskRule) this.argument;
                SQLiteDatabase writableDatabase = taskRuleDao.getAccount().getDatabaseHelper().getWritableDatabase();
                String[] selectionArgs = {taskRule.ruleGuid};
                ContentValues contentValues = new ContentValues();
                contentValues.put("basic_prop_json", taskRule.getBasicProp().toJson());
                TaskRuleExt.markDirty(contentValues);
                // The rule_guide column is matched against the rule's ruleGuid. update returns the
                // number of changed rows, so 0 means no stored rule has that guid and false is
                // emitted.
                long update = writableDatabase.update("task_rule", contentValues, "rule_guide =? ", selectionArgs);
                TaskExtKt.logSyncAction("updateBasicProp " + taskRule.getBasicProp().getTitle() + " affected row " + update);
                observableEmitter.onNext(Boolean.valueOf(update > 0));
                observableEmitter.onComplete();
                return;
            default:
                ReminderOptionsPopupKt.showReminderOptionsPopup((View) this.owner, (ReminderDisplayOptions) this.argument, observableEmitter);
                return;
        }
    }
}
