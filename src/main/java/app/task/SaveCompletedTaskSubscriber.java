/*
 * Observable source with three behaviors chosen by kind; first and second are cast differently in
 * each case. Kind 0 loads the earlier tasks in the given task's rule, detaches each one from its
 * rule and parent, saves them through the repository and emits the save result. Kind 1 delegates
 * to VelviTraNoteDao.subscribeNoteByGuid, and any other kind delegates to
 * RealTimeWebSocketService.sendMessageTo.
 */
package app.task;

import com.evernote.task.model.Task;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okio.ByteString;

import java.util.List;
import java.util.Objects;

public final class SaveCompletedTaskSubscriber implements ObservableOnSubscribe {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void subscribe(ObservableEmitter emitter) throws InterruptedException {

        switch (kind) {
            case 0:
                TaskRepository repository = (TaskRepository) this.first;
                Task task = (Task) this.second;
                Objects.requireNonNull(repository);
                List<Task> taskBeans = TaskExtKt.loadBeforeTasksInRule(task, task.dueTime, false);

                for (Task one : taskBeans) {
                    // Order matters here: createTime must take the old finishedTime before
                    // finishedTime is overwritten with the current time.
                    one.createTime = one.finishedTime;
                    one.finishedTime = System.currentTimeMillis();
                    one.taskState = 0;
                    one.parentId = "";
                    TaskExtKt.markDirty(one);
                    TaskExtKt.clearRuleInfo(one);
                }
                // blockingFirst blocks the subscribing thread until saveTasks emits. If that
                // stream completes empty, blockingFirst throws NoSuchElementException.
                boolean updateResult = repository.saveTasks(taskBeans, null, false).blockingFirst().booleanValue();
                TaskExtKt.logSyncAction("saveBeforeUnExistCompletedTaskInDb totalCount=" + taskBeans.size() + " ,updateResult=" + updateResult);
                emitter.onNext(updateResult);
                emitter.onComplete();
                break;
            case 1:
                VelviTraNoteDao.subscribeNoteByGuid((VelviTraNoteDao) this.first, (String) this.second, emitter);
                return;
            default:
                RealTimeWebSocketService.sendMessageTo((RealTimeWebSocketService) this.first, (ByteString) this.second, emitter);
        }

    }

    public SaveCompletedTaskSubscriber(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }
}
