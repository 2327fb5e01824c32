/*
 * Emits once how many tasks loadBeforeTasksInRule returns for the captured task, time bound and
 * inAll flag, then completes. If the load throws, the exception is logged and the count becomes 0,
 * so subscribers see a number instead of an error.
 */
package app.task;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class BeforeOpenTaskCountSubscriber implements ObservableOnSubscribe {
    public final Long $beforeTime;
    public final Boolean $inAll;
    public final Task $task;

    public BeforeOpenTaskCountSubscriber(Task task, Long beforeTime, Boolean inAll) {
        this.$task = task;
        this.$beforeTime = beforeTime;
        this.$inAll = inAll;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        Task task = this.$task;
        Long beforeTime = this.$beforeTime;
        Boolean inAll = this.$inAll;
        int size;
        try {
            size = TaskExtKt.loadBeforeTasksInRule(task, beforeTime, inAll).size();
        } catch (Exception e) {
            TaskExtKt.logDataError("getBeforeOpenTaskCountFromMemory Exception", e);
            size = 0;
        }
        // The logged count is the value that gets emitted, including the 0 fallback.
        TaskExtKt.logDue(task, "getBeforeOpenTaskCountFromMemory " + size);
        observableEmitter.onNext(Integer.valueOf(size));
        observableEmitter.onComplete();
    }
}
