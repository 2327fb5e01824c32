/*
 * Prepares task rules for saving during sync and hands them to a TaskRuleDao. Each push path first
 * runs prepareRuleForSync on every rule, which rewrites the dirty, sync-time and date fields
 * according to the local flag and the rule's syncState, and then saves or dispatches the list.
 */
package com.evernote.task.sync;

import com.evernote.clipper.DispatchingFunction;
import com.evernote.task.model.TaskRule;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.Observable;

import io.reactivex.internal.operators.observable.ObservableJust;

import java.util.List;

import app.task.TaskRuleDao;

public class TaskRuleSyncHandler implements TaskSyncHandler<TaskRule> {
    private TaskRuleDao ruleStore = new TaskRuleDao();

    @Override
    public Observable<Boolean> pushNew(List<TaskRule> taskRules, boolean local) {
        for (TaskRule rule : taskRules) {
            prepareRuleForSync(rule, local, "syncCreate items");
        }
        // New rules are saved with the list flag false and modified rules with true; what the flag
        // does is decided inside TaskRuleDao.
        return ruleStore.saveRuleList(taskRules, false);
    }

    @Override
    public Observable<Boolean> pushRemoved(List<TaskRule> taskRules, boolean local) {
        for (TaskRule rule : taskRules) {
            prepareRuleForSync(rule, local, "syncDelete items");
        }
        // Wraps the list in a one-item Observable and runs it through a DispatchingFunction bound
        // to the rule store with argument 6. The result is cast to Boolean, any error becomes
        // false, and the chain subscribes on the io scheduler.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(taskRules)).map(new DispatchingFunction(ruleStore, 6)).cast(Boolean.class).onErrorReturnItem(Boolean.FALSE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public Observable<Boolean> pushModified(List<TaskRule> taskRules, boolean local) {
        for (TaskRule rule : taskRules) {
            prepareRuleForSync(rule, local, "syncUpdate items");
        }
        return ruleStore.saveRuleList(taskRules, true);
    }

    public void prepareRuleForSync(TaskRule rule, boolean local, String action) {
        // Local changes are always marked clean and take updateTime as syncTime. A zero syncTime,
        // createdTime or copiedDate is replaced by -2; for example, updateTime 0 gives syncTime
        // -2.
        if (local) {
            rule.dirty = 0;
            rule.syncTime = rule.updateTime;
            if (rule.syncTime == 0L) {
                rule.syncTime = -2L;
            }

            if (rule.createdTime == 0L) {
                rule.createdTime = -2L;
            }

            if (rule.copiedDate == 0L) {
                rule.copiedDate = -2L;
            }
        } else {
            // Remote rules with syncState 0 get the same treatment except that createdTime is left
            // alone. Any other syncState sets dirty, syncTime, clientUpdateTime and copiedDate to
            // -2 regardless of their current values.
            if (rule.syncState == 0) {
                rule.dirty = 0;
                rule.syncTime = rule.updateTime;

                if (rule.copiedDate == 0L) {
                    rule.copiedDate = -2L;
                }

                if (rule.syncTime == 0L) {
                    rule.syncTime = -2L;
                }
            } else {
                rule.dirty = -2;
                rule.syncTime = -2L;
                rule.clientUpdateTime = -2L;
                rule.copiedDate = -2L;
            }
        }

        TaskExtKt.logSyncAction("\u3010TaskSyncService\u3011" + action + " " + rule.logInfo());
    }

    public Observable<List<TaskRule>> loadRules() {
        return ruleStore.getDirtyRules();
    }

    public Observable<Boolean> createRule(TaskRule rule, boolean local) {
        prepareRuleForSync(rule, local, "syncCreate item");
        return ruleStore.saveRule(rule);
    }

    public Observable<Boolean> updateRule(TaskRule rule, boolean local) {
         prepareRuleForSync(rule, local, "syncUpdate");
        return ruleStore.saveRule(rule);
    }
}
