/*
 * Adapts a Kotlin one-argument callback for the task detail screen: it casts the argument to
 * TaskOperateResult and passes the consumer's fragment, the captured rule and that result to
 * handleConvertResult. It then returns Unit.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskRule;
import com.evernote.task.ui.presenter.TaskOperateResult;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TaskRuleResultInvoker implements Function1 {

    public final TaskDetailFragment.TaskRuleConsumer owner;
    public final TaskRule rule;

    public TaskRuleResultInvoker(TaskDetailFragment.TaskRuleConsumer owner, TaskRule rule) {
        this.owner = owner;
        this.rule = rule;
    }

    @Override
    public final Object invoke(Object o) {
        TaskDetailFragment.TaskRuleConsumer owner = this.owner;
        TaskRule rule = this.rule;
        TaskOperateResult result = (TaskOperateResult) o;
        // The fragment is reached through the owner consumer, so the rule and result are applied
        // to whichever fragment that consumer holds.
        TaskDetailFragment.handleConvertResult(owner.fragment, rule, result);
        return Unit.INSTANCE;
    }

}
