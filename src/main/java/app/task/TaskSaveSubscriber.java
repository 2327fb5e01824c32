package app.task;

import com.evernote.task.model.Task;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.Objects;

/**
 * Type 0 inserts or updates a task, depending on whether its guid already exists. Other types emit
 * the space id of a note through VelviTraNoteDao.
 */
public final class TaskSaveSubscriber implements ObservableOnSubscribe {
    /**
     * Selects the branch. repository and task are cast to a TaskRepository and a Task for type 0,
     * and to a VelviTraNoteDao and a String otherwise.
     */
    public final int type;
    public final Object repository;
    public final Object task;

    public TaskSaveSubscriber(Object repository, Object task, int type) {
        this.type = type;
        this.repository = repository;
        this.task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) throws IOException {
        switch (this.type) {
            case 0:
                TaskRepository taskRepository = (TaskRepository) this.repository;
                Task task = (Task) this.task;
                Objects.requireNonNull(taskRepository);
                // For a task whose guid is already stored, createTime and syncState are not reset.
                // The first value of updateTask is emitted after blocking on it.
                if (taskRepository.existsTask(task.guid)) {
                    observableEmitter.onNext(taskRepository.updateTask(task).blockingFirst());
                } else {
                    // A new task gets only createTime and syncState -1 set directly. Its dirty
                    // marking goes through TaskExtKt.markDirty, and addTask is blocked on for its
                    // first value.
                    task.createTime = System.currentTimeMillis();
                    task.syncState = -1;
                    TaskExtKt.markDirty(task);
                    observableEmitter.onNext(taskRepository.addTask(task).blockingFirst());
                }
                observableEmitter.onComplete();
                return;
            default:
                VelviTraNoteDao.subscribeNoteSpaceId((VelviTraNoteDao) this.repository, (String) this.task, observableEmitter);
                return;
        }
    }
}
