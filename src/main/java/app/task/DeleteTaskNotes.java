/*
 * Observable source that deletes every task-note row for one task guid through the account's
 * provider deleter. It emits whether any row was removed.
 */
package app.task;

import com.evernote.adapter.ViewUtils;
import com.evernote.publicinterface.ProviderContract;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.provider.ProviderDeleter;

class DeleteTaskNotes implements ObservableOnSubscribe<Boolean> {
    final TaskNoteRepository repository;
    final String taskGuid;

    DeleteTaskNotes(TaskNoteRepository repository, String taskGuid) {
        this.repository = repository;
        this.taskGuid = taskGuid;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        int deleteResult = 0;
        // Any exception is logged and swallowed, and the count stays at 0, so the result is false
        // rather than an error.
        try {
            ProviderDeleter deleter = this.repository.getAccount().getSyncStatus();
            deleteResult = deleter.delete(ProviderContract.TaskNoteColumns.CONTENT_URI, "task_guid=?", new String[]{this.taskGuid});
        } catch (Exception e) {
            ViewUtils.logError(new StringBuilder("TaskNoteHelper::bulkInsert got an exception: ").toString(), e, TaskNoteRepository.LOG, null);
        }
        // Also false when the task had no notes, so false does not always mean failure.
        BooleanEmitter.emit(deleteResult > 0, emitter);
    }
}
