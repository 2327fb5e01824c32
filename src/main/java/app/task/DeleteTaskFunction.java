/*
 * Turns a flag telling whether a task is unsynced into an Observable of the delete outcome. An
 * unsynced task's row is deleted from the task list provider by guid. Any other task is changed in
 * place and passed to NoSyncTaskUpdateSubscriber. Errors on either path become a single false.
 */
package app.task;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.Observable;

import io.reactivex.internal.operators.observable.ObservableCreate;

import java.util.Objects;

import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

public final class DeleteTaskFunction implements Function {
    public final TaskRepository repository;
    public final Task task;

    @Override
    public final Object apply(Object obj) {
        TaskRepository repository = this.repository;
        Task task = this.task;
        // The input must be a non-null Boolean, because null throws NullPointerException when it
        // is unboxed in the if.
        Boolean isUnsyncTask = (Boolean) obj;
        Objects.requireNonNull(repository);
        TaskExtKt.logDue(task, "delete local task isUnsyncTask: " + isUnsyncTask);
        Observable<Boolean> result;
        if (isUnsyncTask) {
            DeleteTaskSubscriber subscriber = new DeleteTaskSubscriber(repository, task, 0);
            Observable<Boolean> result2 = RxJavaPlugins.onAssembly(new ObservableCreate(subscriber));
            // doFinally runs TaskRepository.errorHandler after completion, error or disposal.
            result = result2.doFinally(TaskRepository.errorHandler).onErrorReturnItem(Boolean.FALSE);
        } else {
            // These fields are set on the caller's task object itself before the update subscriber
            // runs.
            task.active = 1;
            task.clientUpdatedTime = System.currentTimeMillis();
            task.dirty = 1;
            NoSyncTaskUpdateSubscriber updateSubscriber = new NoSyncTaskUpdateSubscriber(repository, task);
            result = RxJavaPlugins.onAssembly(new ObservableCreate(updateSubscriber)).onErrorReturnItem(Boolean.FALSE);
        }
        return result;
    }

    public DeleteTaskFunction(TaskRepository repository, Task task) {
        this.repository = repository;
        this.task = task;
    }
}
