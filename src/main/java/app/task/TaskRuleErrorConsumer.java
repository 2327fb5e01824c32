/*
 * A singleton consumer suited to doOnError. It casts the value to Throwable and logs it with
 * logErrorUnlessTesting under the getTaskRuleByRuleId label, without rethrowing.
 */
package app.task;

import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.functions.Consumer;

public final class TaskRuleErrorConsumer implements Consumer {
    public static final TaskRuleErrorConsumer INSTANCE = new TaskRuleErrorConsumer();

    private TaskRuleErrorConsumer() {
    }

    @Override
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        int taskFlag = TaskRuleDao.TASK;
        TaskExtKt.logErrorUnlessTesting("getTaskRuleByRuleId doOnError", error);
    }
}
