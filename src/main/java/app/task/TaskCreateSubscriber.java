/*
 * Saves a task synchronously inside subscribe. If its guid already exists, it emits the first
 * value of updateTask; otherwise it stamps the task as new and emits the first value of addTask.
 * Both branches block the subscribing thread on blockingFirst.
 */
package app.task;

import com.evernote.task.model.Task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.Objects;

public final class TaskCreateSubscriber implements ObservableOnSubscribe {
    public final TaskRepository this$0;
    public final Task $task;

    public TaskCreateSubscriber(TaskRepository taskRepository, Task task) {
        this.this$0 = taskRepository;
        this.$task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) throws IOException {
        TaskRepository taskRepository = this.this$0;
        Task task = this.$task;
        Objects.requireNonNull(taskRepository);
        if (taskRepository.existsTask(task.guid)) {
            observableEmitter.onNext(taskRepository.updateTask(task).blockingFirst());
        } else {
            // The two timestamps come from separate clock reads, so they can differ slightly. The
            // new task also gets dirty 1 and syncState -1 before it is inserted.
            task.clientUpdatedTime = System.currentTimeMillis();
            task.createTime = System.currentTimeMillis();
            task.dirty = 1;
            task.syncState = -1;
            observableEmitter.onNext(taskRepository.addTask(task).blockingFirst());
        }
        observableEmitter.onComplete();
    }
}
