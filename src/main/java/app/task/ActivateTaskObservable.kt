/*
 * Runs one of two RxJava subscribe bodies, picked by which constructor built the object. One sets
 * a task row active and marks it dirty. The other looks up a pair of neighbouring page guids. Each
 * branch emits exactly one value and then completes, so subscribers get a single Boolean or Pair.
 */
package app.task

import android.content.ContentValues
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.task.calendar.helper.clearRuleColumns
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.markDirtyColumns
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

class ActivateTaskObservable: ObservableOnSubscribe<Any> {
    val taskGuid:String
    val source:Any
    /**
     * 0 when built from a TaskRepository, 1 when built from a String; subscribe casts source
     * according to this value.
     */
    val type:Int
    constructor(source:TaskRepository,taskGuid:String){
        this.source =source
        this.type =0
        this.taskGuid =taskGuid
    }
    constructor(taskGuid:String,source:String){
        this.source =source
        this.type =1
        this.taskGuid =taskGuid
    }
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Any>) {
       if (type == 0) {
           val writableDatabase = (source as TaskRepository).account.database.writableDatabase
           val update = ContentValues()
           update.put("active", 1)
           update.clearRuleColumns()
           update.markDirtyColumns()
           // Rows are matched only by guid, so an unknown guid updates 0 rows and the emitted
           // value is false.
           val allRows = writableDatabase.update("task", update, "guid=?", arrayOf(taskGuid))
           logSyncAction("inactive task $taskGuid affectRow=$allRows")
           emitter.onNext(allRows > 0)
           emitter.onComplete()
       }else{
           val preGuid_Post = NotebookPageDao.queryPrePostPageGuids(taskGuid, source as String)
           // A null lookup result becomes a pair of empty strings, so null is never passed to
           // onNext.
           emitter.onNext(preGuid_Post?:Pair("",""))
           emitter.onComplete()
       }
    }

}
