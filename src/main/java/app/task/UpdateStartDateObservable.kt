/*
 * Holds two unrelated jobs chosen by type, each of which emits one value and completes. Type 0
 * settles a task rule's rfc_start_date. A non-positive startDate is replaced from the rule's
 * active tasks, or the rule is deactivated when it has none, and the row is written only when the
 * date differs. Any other type turns an attachment list into Material entries for attachments
 * whose local file resolves and fits the size limit, and emits that list.
 */
package app.task

import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.model.TaskRule
import com.evernote.util.FileUtils2
import com.evernote.util.StringUtils
import com.obnevio.library.MaterialLibraryManager
import com.obnevio.library.bean.Material
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.TaskRuleExt
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as b_2
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class UpdateStartDateObservable:ObservableOnSubscribe<Any> {
     val source:Any
     val taskRule:Any
     val startDate:Long
     /**
      * type selects the branch and also the meaning of the other fields. In type 0, source is a
      * TaskRuleDao and taskRule is a TaskRule; otherwise source is an ArrayList of Attachment and
      * taskRule is an Account2.
      */
     val type:Int

    constructor(source:Any,startDate:Long,taskRule:Any,type:Int) {
        this.type = type
        this.source = source
        this.taskRule = taskRule
        this.startDate = startDate
    }
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        if (type == 0) {
        source as TaskRuleDao
        val taskRule = this.taskRule as TaskRule
        var startTime = this.startDate
        // Zero or negative start dates are treated as missing.
        if (startTime <= 0) {
            val activeTasks = source.getActiveTasksInRule(taskRule.ruleGuid, false)
            if (activeTasks.isEmpty()) {
                // With no active tasks, the dao's inactiveRuleByGuid result is emitted in place of
                // an update result.
                emitter.onNext(source.inactiveRuleByGuid(taskRule.ruleGuid))
                emitter.onComplete()
                logSyncAction("update ${taskRule.basicProp.title} inactive for invalid start date $startTime and no active task in db")
                return
            } else {
                // The earliest active due time becomes the candidate start. If it equals the
                // current start, the start moves to local midnight of the next day, so 08:00 on
                // day D becomes 00:00 on D+1. If it is earlier, it is raised to the current start,
                // which then takes the no-change exit below.
                startTime = activeTasks.sortedBy { it.dueTime }[0].dueTime
                if (startTime == taskRule.rfcStartDate) {
                    startTime = Calendar.getInstance().apply {
                        timeInMillis = startTime
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis + TimeUnit.DAYS.toMillis(1)
                } else if (startTime < taskRule.rfcStartDate) {
                    startTime = taskRule.rfcStartDate
                }
                logSyncAction("update ${taskRule.basicProp.title} start date ${formatTime(startTime)} from active task in db")
            }
        }

        // An unchanged start emits true without writing to the database.
        if (startTime == taskRule.rfcStartDate) {
            emitter.onNext(true)
            emitter.onComplete()
            logSyncAction("update ${taskRule.basicProp.title} start date ${formatTime(startTime)} no change")
            return
        }

        var affectRow = 0L
        try {
            // The in-memory TaskRule gets the new start before the write, so it keeps that value
            // even if the update throws.
            taskRule.rfcStartDate = startTime
            val db = source.account.database.writableDatabase

            val selection = "rule_guide =? "
            val selectionArgs = arrayOf(taskRule.ruleGuid)
            val values = ContentValues()
            values.put("rfc_start_date", startTime)
            with(TaskRuleExt) { values.markDirty() }
            affectRow = db.update("task_rule", values, selection, selectionArgs).toLong()

            logSyncAction("update ${taskRule.basicProp.title} start date ${formatTime(startTime)} affected row $affectRow")
        } catch (e: Exception) {
            logDataError("update ${taskRule.basicProp.title} start date ${formatTime(startTime)} on exception ", e)
        }

         emitter.onNext(affectRow > 0)
         emitter.onComplete()

         } else {
            val materialList= arrayListOf<Material>()

            source as ArrayList<Attachment>
            val account= taskRule as Account2
            // startDate holds the largest accepted file size here
            val maxSize = startDate
            val size = source.size
            // Attachments are handled in list order, and the emitted list keeps that order for the
            // ones accepted.
            for (i in 0 until size) {
                val attachment = source[i]
                if (b_2.isLoggable(Log.INFO, null)) {
                    b_2.log(Log.INFO, null, null,
                            "NoteTools_entry.uri = ${attachment.uri}, entry.mime = ${attachment.mMime}")
                }
                val item = Material()
                // Any failure while resolving the resource uri to a file path becomes an empty
                // path, which the next check treats as no local file.
                val resourcePath = try {
                    val uri = ProviderContract.toResourceUri(attachment.uri)
                    account.fileHelper.resolveFileUri(uri, "r")
                } catch (e: Throwable) {
                    if (b_2.isLoggable(Log.ERROR, null)) {
                        b_2.log(Log.ERROR, null, null, "NoteTools_get file path  error msg:${e.message}")
                    }
                    ""
                }
                if (b_2.isLoggable(Log.INFO, null)) {
                    b_2.log(Log.INFO, null, null, "NoteTools_file path:$resourcePath ")
                }
                // Items without a local file get their uri and path info set but are not added to
                // materialList.
                if (TextUtils.isEmpty(resourcePath)) {
                    // no local file
                    item.fileUri = attachment.uri
                    item.setPathInfo(resourcePath, attachment.uri?.toString())
                    item.hasLocalFile = false
                } else {
                    val fileLength = FileUtils2.getFileLength(resourcePath)
                    // Empty files and files longer than maxSize are skipped; an oversize skip is
                    // only logged, and only when INFO logging is enabled.
                    if (fileLength > 0 && fileLength <= maxSize) {
                        item.fileUri = attachment.uri
                        item.mime = attachment.mMime
                        if (!StringUtils.isEmpty(attachment.mFileName)) {
                            // The name is cut at the first dot and the extension taken after the
                            // last, so a.b.pdf gives name a and extension pdf, and a name without
                            // a dot gives the whole name for both.
                            item.name = attachment.mFileName.substringBefore(".")
                            item.extension = attachment.mFileName.substringAfterLast(".")
                        }
                        item.resourceHash = attachment.hashHex
                        item.resourceSize = fileLength
                        item.setPathInfo(resourcePath, attachment.uri?.toString())
                        item.hasLocalFile = true
                        // fillMaterialInfo receives the fully populated item before it joins the
                        // emitted list.
                        MaterialLibraryManager.getInstance().fillMaterialInfo(item)
                        materialList.add(item)
                    } else if (b_2.isLoggable(Log.INFO, null)) {
                        b_2.log(Log.INFO, null, null, "NoteTools_single file  is over size!")
                    }
                }
            }
            emitter.onNext(materialList)
            emitter.onComplete()
        }
  }

}
