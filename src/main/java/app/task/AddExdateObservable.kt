package app.task

import android.content.ContentValues
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.TaskRuleExt
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import java.io.IOException

/**
 * type 0 adds the task's due time to the rule's exdates and writes them back. Any other type
 * passes source, rule, task and the emitter to VelviTraDbHelper.queryShardId, and this class emits
 * nothing itself.
 */
class AddExdateObservable:ObservableOnSubscribe<Boolean>{

    val type:Int;
    val source:Any
    val rule:Any
    val task:Any
    constructor(source:Any,rule:Any,task:Any,type:Int){
        this.type=type
        this.source =source
        this.rule = rule
        this.task =task
    }
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if(type==0){
            rule as TaskRule
            // Only the single due time that identifies this task within the rule is excluded.
            val dueTimes = longArrayOf((task as Task).identifyInRuleDueTime).toList()
            try {
                RecurrenceRuleHelper.addRfcExdates(rule, dueTimes)
            }catch (e:Throwable){
                // a failure here is ignored, the rule's current exdates are still written
            }
            val values = ContentValues()
            values.put("rfc_ex_date", (rule as TaskRule).rfcExdate)
            with(TaskRuleExt) { values.markDirty() }
            val count = (source as BaseTaskRepository<*>).account.database.writableDatabase
                    .update("task_rule", values, "rule_guide =? ", arrayOf((rule as TaskRule).ruleGuid))
            (task as Task).logDue("addExdate ${(rule as TaskRule).ruleGuid} affected row $count")
            emitter.onNext(count > 0)
            emitter.onComplete()}else{
            VelviTraDbHelper.queryShardId(source as VelviTraDbHelper,rule as String,task as Ref.ObjectRef<String>,emitter as ObservableEmitter<String>)
        }

}
}
