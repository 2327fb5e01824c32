/*
 * Wraps two unrelated database writes as an RxJava source, with the branch fixed at construction.
 * The TaskRuleDao constructor selects the rule path, and the two-String constructor selects the
 * notebook rename; subscribe emits one value and completes in either case.
 */
package app.task

import android.content.ContentValues
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

/**
 * Mode 0 deactivates a rule by guid and emits the dao's result. Mode 1 renames the
 * ralverix_notebook rows with the given guid inside a transaction and emits true whatever the row
 * count.
 */
class RenameNotebookObservable:ObservableOnSubscribe<Any> {
   val type:Int;
   val source :Any
   val rule:String
    constructor(source:TaskRuleDao,ruleGuid:String){
        this.type = 0
        this.source = source
        this.rule = ruleGuid
    }
    constructor(newName:String,notebookGuid:String){

        this.type = 1
        // Fields are reused across modes: in mode 1, source holds the notebook guid and rule holds
        // the new name, and the subscribe branch reads them back in that order.
        this.source = notebookGuid
        this.rule = newName
    }
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        if(type==0){
            emitter.onNext((source as TaskRuleDao).inactiveRuleByGuid(rule))
            emitter.onComplete()
        }else{

            val newName = rule
            val notebookGuid = source as String
            val sql = RalveRixNotebookDatabase
            // Mode 1 writes through the default account's database rather than a passed-in one, so
            // the rename targets whichever account is default when subscribe runs.
            val db = AccountUtils.defaultAccount().database.writableDatabase
            val sqLitePager = ContentValues()
            sqLitePager.put("name",newName)
            db.beginTransaction()
            db.update("ralverix_notebook", sqLitePager, "notebookGuid=?", arrayOf(notebookGuid))
            // Marking the transaction successful before ending it is what commits the update.
            db.setTransactionSuccessful()
            db.endTransaction()
            emitter.onNext(true)
            emitter.onComplete()
        }

    }

}
