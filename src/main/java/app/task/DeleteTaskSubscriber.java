/*
 * Observable source whose behavior depends on kind. The untyped fields first and second are cast
 * differently in each case. In case 0 it emits true and completes even when the task is null and
 * nothing is deleted.
 */
package app.task;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.Task;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class DeleteTaskSubscriber implements ObservableOnSubscribe {
  public final int kind;
  public final Object first;
  public final Object second;

  @Override
  public final void subscribe(ObservableEmitter emitter) {
    // kind 0 deletes a task by guid; any other value delegates to VelviTraNoteDao.
    switch (kind) {
      case 0 : {
        // These casts throw ClassCastException if the constructor arguments do not match the kind.
        BaseTaskRepository repository = (TaskRepository) this.first;
        Task task = (Task) this.second;
        Objects.requireNonNull(repository);
        if (task != null) {
          repository.getAccount().getSyncStatus().delete(ProviderContract.TaskListColumns.CONTENT_URI, "guid=?", new String[]{task.guid});
          TaskExtKt.logDue(task, "delete task success");
        }
        // True is emitted however many rows the delete removed, including none.
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
        break;
      }
      default:
        VelviTraNoteDao.subscribeNoteActiveValue( (VelviTraNoteDao)this.first,  (String)this.second,  emitter);
        return;
    }
  }

  /**
   * The argument order differs from the field order: kind comes last.
   */
  public DeleteTaskSubscriber (Object obj, Object obj2, int i) {
    this.kind = i;
    this.first = obj;
    this.second = obj2;
  }
}
