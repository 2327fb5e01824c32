/*
 * Stores the links between a task and notes. replaceTaskNotes deletes a task's links through the
 * provider and then bulk-inserts the new list. deleteByTaskGuid and insertNotes do the same steps
 * directly on a given database. Each method reports success as a Boolean and turns exceptions into
 * false.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;


import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskNote;
import com.evernote.util.CollectionUtil;
import com.evernote.util.StringUtils2;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.Observable;

import io.reactivex.internal.operators.observable.ObservableCreate;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import logging2.Logger2;

public class TaskNoteRepository extends LoggedTaskRepository<TaskNote>{

  static final Logger2 LOG = Logger2.forClass(TaskNoteRepository.class);

  public Observable<Boolean> replaceTaskNotes(String taskId, List<TaskNote> taskNotes) {
    Observable<Boolean> deleteResult;
    // A null or empty id returns false without touching the provider.
    if (StringUtils2.isEmpty(taskId)) {
      return Observable.just(false);
    }
    if (TextUtils.isEmpty(taskId)) {
      deleteResult = Observable.just(false);
    } else {
      deleteResult = RxJavaPlugins.onAssembly(new ObservableCreate(new DeleteTaskNotes(this, taskId))).onErrorReturnItem(false);
    }
    // The insert runs after the delete whatever the delete returned, so a task with no previous
    // links still gets its new ones.
    Observable<Boolean> saveResult = deleteResult.map(result -> bulkInsertResult(this, taskNotes, taskId, result));
    return saveResult.onErrorReturnItem(false);
  }

  public Boolean deleteByTaskGuid(SQLiteDatabase db, String taskGuid) {
    try {
      int i = db.delete("task_note", "task_guid=?", new String[]{taskGuid});
      // True only when at least one row was removed; a task with no links gives false.
      return i > 0;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  
  // insert the task's relations to notes
  public Boolean insertNotes(SQLiteDatabase db,String taskGuid,List<TaskNote> taskNotes ){
    // A null or empty list returns false, whereas bulkInsertResult treats an empty list as
    // success.
    if(taskNotes!=null&&taskNotes.size()>0){
      int i = 0;
      for (TaskNote taskNote : taskNotes) {
        try {
          long bt = db.insert("task_note", "", taskNote.toContentValues(taskGuid));
          if (bt > 0) {
            i++;
          }
        } catch (Exception e) {
          e.printStackTrace();
          LOG.error("TaskNoteHelper  InsertTaskNoteList error :" + e, null);
        }
      }
      // Success means every note was inserted; e.g. 3 notes with one failed insert count 2 and
      // return false.
      return i==taskNotes.size();
    }
    return false;
  }


  /**
   * Returns true when the provider's insert count equals the list size. Null entries are skipped
   * but still counted in the size, so a list containing a null gives false. A null or empty list
   * inserts nothing and gives true, since 0 equals 0.
   */
  public static Boolean bulkInsertResult(TaskNoteRepository taskNoteRepository, List<TaskNote> taskNotes, String taskId, Boolean result) {
    int i = 0;
    try {
      if (!CollectionUtil.isCollectionEmpty(taskNotes)) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (TaskNote taskNote : taskNotes) {
          if(taskNote == null) continue;
          ContentValues contentValues = taskNote.toContentValues(taskId);
          contentValuesList.add(contentValues);
        }
        ContentValues[] cvs = contentValuesList.toArray(new ContentValues[0]);
        i = taskNoteRepository.getAccount().getTimeProvider().bulkInsert(ProviderContract.TaskNoteColumns.CONTENT_URI, cvs);
      }
      TaskExtKt.logSyncAction("TaskNoteHelper::bulkInsert taskGuid: " + taskId + ", insertCount: " + i);
    } catch (Exception e) {
      LOG.debug("TaskNoteHelper::bulkInsert got an exception: " + e, null);
    }
    if (i == (taskNotes == null ? 0 : taskNotes.size())) {
      return true;
    }
    return false;
  }
}
