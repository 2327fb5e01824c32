/*
 * Emits one Boolean for either of two writes chosen by type. Type 0 pushes a Task's column values
 * through the account's content provider, matched by guid. Any other type soft-deletes a favourite
 * page row by setting is_delete to 1. The field meanings depend on type: source is a
 * TaskRepository or a favourite guid, and task is a Task or a page guid.
 */
package app.task

import android.content.ContentValues
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.model.Task
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.helper.logDue
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logs.AppLog
import java.io.IOException

class TaskUpdateObservable(owner: Any, payload: Any?, type: Int) : ObservableOnSubscribe<Boolean> {
    val type: Int = type
    val source: Any = owner
    val task: Any? = payload
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if (type == 0) {
            source as TaskRepository
            val task = this.task as Task?
            val selection = "guid=?"
            // This stays 0 when the task is null or the provider update throws, so either case
            // emits false instead of an error.
            var allRows = 0
            if (task != null) {
                try {
                    allRows = source.account.timeProvider.update(ProviderContract.TaskTable.CONTENT_URI,
                            task.toContentValues(), selection, arrayOf(task.guid))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            task?.logDue("update task affect count: $allRows")
            emitter.onNext(allRows > 0)
            emitter.onComplete()
        } else {
            val favoriteGuid = source as String
            val favoritePageGuid = task as String
            AppLog.print("updatePageDeleted favoriteGuid:$favoriteGuid favoritePageGuid:$favoritePageGuid")
            val writableDatabase = AccountUtils.defaultAccount().database.writableDatabase
            val values = ContentValues()
            values.put("is_delete", 1)
            writableDatabase.beginTransaction()
            // Both guid and page_guid must match, so only that one page entry inside the favourite
            // is flagged.
            writableDatabase.update("ralverix_favorite_pages", values, "guid=? AND page_guid=? ",
                    arrayOf(favoriteGuid, favoritePageGuid))
            AppLog.print("syncUpdatePageDeleted favoriteGuid:$favoriteGuid favoritePageGuid:$favoritePageGuid")
            writableDatabase.setTransactionSuccessful()
            writableDatabase.endTransaction()
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

}
