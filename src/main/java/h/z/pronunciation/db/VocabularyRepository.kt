/*
 * Keeps vocabulary rows in the current account's pronunciation database and tracks their sync
 * state through the active flag, the dirty flag and sync_time. Each public method returns an
 * RxJava Observable built with Observable.create, so its SQL runs only when subscribed. Most
 * failures are caught and emitted as a fallback item (false, an empty list or
 * UploadResult.UNKNOWN) rather than as an error. insertAll and markDeleted set dirty to 1,
 * getDirty reads those rows back, and markSynced or clearDirtyAndActive clear the flag again.
 * syncInsert applies a remote row and overwrites a local one only when the remote sync_time is
 * newer.
 */
package h.z.pronunciation.db

import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import logging3.Timber as Logger
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.AccountUtils
import com.evernote.util.noAccentVN
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.library.types.UploadResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

object VocabularyRepository {

  // Logs the message with the scan pen prefix, built only when the priority is enabled.
  private inline fun telmeRoLog(priority: Int, message: () -> String) {
    val logger = Logger
    // The message lambda runs only after this check passes, so disabled priorities never build the
    // string.
    if (logger.isLoggable(priority, null)) {
      logger.log(priority, null, null, "[SCAN_PEN] - ${message()}")
    }
  }

  /**
   * Emits true when a missing guid is inserted (row id above -1) or an existing row is updated
   * (count above 0). For an existing row it emits false without writing when the remote sync_time
   * is not newer: stored 100 with remote 100 gives false, and remote 150 updates the row. Any
   * exception also gives false. Runs on the subscriber's thread.
   */
  @JvmStatic
  fun syncInsert(vocabularyPro: VocabularyPro): Observable<Boolean> {
    return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
      val inserted: Boolean
      try {
        // Stays "" when no row matches, and a null guid column also counts as empty, so
        // TextUtils.isEmpty chooses the insert path.
        var localId: String? = ""
        var lastSyncTime = 0L
        //step1:fetch local by guid
        val account = AccountUtils.accountManager().account
        // The lookup runs on the readable database outside the write transaction opened below.
        account.pronunciationDatabaseHelper.readableDatabase.rawQuery("SELECT * FROM vocabulary_data WHERE guid = ?",
            arrayOf(vocabularyPro.id))?.use {
          if(it.moveToFirst()) {
              localId = it.getString(it.getColumnIndexOrThrow("guid"))
              lastSyncTime = it.getLong(it.getColumnIndexOrThrow("sync_time"))
          }
        }
        telmeRoLog(Log.DEBUG) { "sync-insert localId = $localId" }
        //step2:insert or update by localId
        val db = AccountUtils.accountManager().account.pronunciationDatabaseHelper.writableDatabase
        db.beginTransaction()
        try {
        inserted = if(TextUtils.isEmpty(localId)) {
          val insertedRowId = insertVocabulary(db, vocabularyPro)
          telmeRoLog(Log.DEBUG) { "sync-insert vocabularyId = ${vocabularyPro.id}, insertedRowId = $insertedRowId" }
          insertedRowId > -1
        } else {
          //远端数据比本地新，则更新，并将dirty置为0
          if(vocabularyPro.sync_time > lastSyncTime) {
            // Cleared before the update so the stored copy does not come back from getDirty as a
            // pending local change.
            vocabularyPro.dirty = false
            val updateCount = updateVocabulary(db, vocabularyPro)
            telmeRoLog(Log.DEBUG) { "sync-insert vocabularyId = ${vocabularyPro.id}, updateCount = $updateCount" }
            updateCount > 0
          } else false
        }
        // If insert or update throws first, endTransaction rolls the write back and the outer
        // catch emits false.
        db.setTransactionSuccessful()
        } finally {
          db.endTransaction()
        }
        emitter.onNext(inserted)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "syncInsert catch ex = $ex" }
        emitter.onNext(false)
        emitter.onComplete()
      }
    })
        .onErrorReturnItem(false)
  }

  @JvmStatic
  fun markSynced(ids: List<String>, serverSyncTime: Long): Observable<Boolean> {
    return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
      val db = AccountUtils.accountManager().account.pronunciationDatabaseHelper.writableDatabase
      try {
        db.beginTransaction()
        for (id in ids) {
          // Compiled again on each pass, and clearBindings resets its parameters after the run.
          val statement = db.compileStatement("UPDATE vocabulary_data SET dirty = 0,sync_time = ? WHERE guid = ?")
          statement.bindLong(1, serverSyncTime)
          statement.bindString(2, id)
          val reflectCount = statement.executeUpdateDelete()
          statement.clearBindings()
          telmeRoLog(Log.DEBUG) { "updateDirtyState id = $id -reflectCount = $reflectCount" }
        }
        db.setTransactionSuccessful()
        emitter.onNext(true)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "insertVocabulary ex = $ex" }
        emitter.onNext(false)
        emitter.onComplete()
      } finally {
        db.endTransaction()
      }
    })
  }

  @JvmStatic
  fun clearDirtyAndActive(ids: List<String>): Observable<Boolean> {
    return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
      val db = AccountUtils.accountManager().account.pronunciationDatabaseHelper.writableDatabase
      try {
        db.beginTransaction()
        for (id in ids) {
          val statement = db.compileStatement("""UPDATE vocabulary_data SET active = 0,dirty = 0 WHERE guid = ?""")
          statement.bindString(1, id)
          val deleteCount = statement.executeUpdateDelete()
          statement.clearBindings()
          telmeRoLog(Log.DEBUG) { "updateDirtyAndActiveState id = $id -deleteCount = $deleteCount" }
        }
        db.setTransactionSuccessful()
        emitter.onNext(true)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "updateDirtyAndActiveState ex = $ex" }
        emitter.onNext(false)
        emitter.onComplete()
      } finally {
        db.endTransaction()
      }
    })
  }

  @JvmStatic
  fun insertAll(list: List<VocabularyPro>): Observable<UploadResult> {
    return Observable.create(ObservableOnSubscribe<UploadResult> { emitter ->
      try {
        val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
        val database = dbHelper.writableDatabase
        database.beginTransaction()
        try {

          for (vocabulary in list) {
            vocabulary.active = true
            vocabulary.dirty = true
            vocabulary.resource_hash = ThriftHttpClients.toHexString(ThriftHttpClients.hash(vocabulary.value))
            telmeRoLog(Log.DEBUG) { "syncInsertFromEverSCAN ..... ${vocabulary.create_time}" }
            vocabulary.create_time = System.currentTimeMillis()
            telmeRoLog(Log.DEBUG) { "syncInsertFromEverSCAN ....after = . ${vocabulary.create_time}" }
            // The row id is only logged, so the emitted result depends only on whether an
            // exception was thrown.
            val rowsAffected = insertVocabulary(database, vocabulary)
            telmeRoLog(Log.DEBUG) { "update rowsAffected = $rowsAffected" }
          }
          database.setTransactionSuccessful()
          emitter.onNext(UploadResult.SUCCESS)
          emitter.onComplete()
        } catch (ex: Exception) {
          telmeRoLog(Log.ERROR) { "insertVocabulary ex = $ex" }
          // Rethrown so that finally ends the transaction uncommitted before the outer catch emits
          // UNKNOWN.
          throw ex
        } finally {
          database.endTransaction()
        }
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "insert ex = $ex" }
        emitter.onNext(UploadResult.UNKNOWN)
        emitter.onComplete()
      }
    }).subscribeOn(Schedulers.io())
  }

  @JvmStatic
  fun searchByKeyword(keyword: String?): Observable<List<VocabularyPro>> {
    return Observable.create(ObservableOnSubscribe<List<VocabularyPro>> { emitter ->
      val list = mutableListOf<VocabularyPro>()
      var cursor: Cursor? = null
      try {
        val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
        cursor = dbHelper.readableDatabase.rawQuery(
            "SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE vocabulary_data.active = 1 AND vocabulary_data.key LIKE ?",
            arrayOf("%${keyword.noAccentVN()}%")
        )
        list.addAll(readVocabularyWithVariants(cursor))
        telmeRoLog(Log.DEBUG) { "searchByKeyword:: list.size = ${list.size}" }
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "searchByKeyword:: catch exception = $ex" }
      } finally {
        // Emitting in finally means the list is sent exactly once on both paths. After an
        // exception the list is empty, because addAll runs only once reading has succeeded.
        emitter.onNext(list)
        emitter.onComplete()
        cursor?.close()
      }
    })
  }

  @JvmStatic
  fun getActiveByIds(ids: List<String>): Observable<List<VocabularyPro>> {
    return Observable.create(ObservableOnSubscribe<List<VocabularyPro>> { emitter ->
      var cursor: Cursor? = null
      try {
        val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
        val database = dbHelper.readableDatabase
        val sqlBuilder = StringBuilder()
        // SQL中WHERE IN语句必须要有两边圆括号
        for (id in ids) {
          sqlBuilder.append("'").append(id?.replace("'", "''")).append("'").append(",")
        }
        //delete last character ','
        if("," == sqlBuilder[sqlBuilder.length - 1].toString()) {
          sqlBuilder.deleteCharAt(sqlBuilder.lastIndex)
        }
        telmeRoLog(Log.INFO) { "getAllDataList sql = SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE guid IN ($sqlBuilder)" }
        cursor = database.rawQuery(
            "SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE guid IN ($sqlBuilder)",
            null)
        val list = readVocabularyWithVariants(cursor)
        telmeRoLog(Log.INFO) { "all-active list.size = ${list.size}" }
        emitter.onNext(list)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "all-active catch ex = $ex" }
        emitter.onNext(ArrayList())
        emitter.onComplete()
      } finally {
        cursor?.close()
      }
    })
        .onErrorReturnItem(ArrayList())
  }

  @JvmStatic
  fun getAllActive(): Observable<List<VocabularyPro>> =
      Observable.create(AllActiveSubscriber)
          .onErrorReturnItem(ArrayList())

  @JvmStatic
  fun getDirty(): Observable<List<VocabularyPro>> =
      Observable.create(DirtySubscriber)
          .onErrorReturnItem(ArrayList())

  @JvmStatic
  fun markDeleted(vocabularyPro: VocabularyPro): Observable<Boolean> {
    return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
      val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
      val db = dbHelper.writableDatabase
      db.beginTransaction()
      try {
        val DELETE_STATEMENT_STRING =
            "UPDATE vocabulary_data SET active = 0,dirty = 1 WHERE guid = ?"
        val writeStatement = db.compileStatement(DELETE_STATEMENT_STRING)
        val id = vocabularyPro.id
        if (id == null) {
          writeStatement.bindNull(1)
        } else {
          writeStatement.bindString(1, id)
        }
        val deleteCount = writeStatement.executeUpdateDelete()
        writeStatement.clearBindings()
        telmeRoLog(Log.DEBUG) { "sync-delete  = ${vocabularyPro.id}, deleteCount = $deleteCount" }
        db.setTransactionSuccessful()
        emitter.onNext(deleteCount > 0)
        emitter.onComplete()
      } finally {
        db.endTransaction()
      }
    })
        .onErrorReturnItem(false)
  }

  /**
   * A stateless singleton shared by every getAllActive call, and each subscription opens and
   * closes its own cursor.
   */
  private object AllActiveSubscriber : ObservableOnSubscribe<List<VocabularyPro>> {
    override fun subscribe(emitter: ObservableEmitter<List<VocabularyPro>>) {
      var cursor: Cursor? = null
      try {
        val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
        cursor = dbHelper.readableDatabase.rawQuery(
        "SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE vocabulary_data.active = 1",
        null)
        val list = readVocabularyWithVariants(cursor)
        telmeRoLog(Log.DEBUG) { "all-active list.size = ${list.size}" }
        emitter.onNext(list)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "all-active catch ex = $ex" }
        emitter.onNext(ArrayList())
        emitter.onComplete()
      } finally {
        cursor?.close()
      }
    }
  }

  /**
   * A stateless singleton shared by every getDirty call, and each subscription opens and closes
   * its own cursor.
   */
  private object DirtySubscriber : ObservableOnSubscribe<List<VocabularyPro>> {
    override fun subscribe(emitter: ObservableEmitter<List<VocabularyPro>>) {
      var cursor: Cursor? = null
      try {
        val dbHelper = AccountUtils.accountManager().account.pronunciationDatabaseHelper
        cursor = dbHelper.readableDatabase.rawQuery(
            "SELECT * FROM vocabulary_data WHERE dirty = 1",
            null
        )
        // Uses readVocabularyList instead of readVocabularyWithVariants because this query has no
        // PRONUNCIATION join.
        val list = readVocabularyList(cursor)
        telmeRoLog(Log.DEBUG) { "sync-dirty list.size = ${list.size}" }
        emitter.onNext(list)
        emitter.onComplete()
      } catch (ex: Exception) {
        telmeRoLog(Log.ERROR) { "sync-dirty catch ex = $ex" }
        emitter.onNext(ArrayList())
        emitter.onComplete()
      } finally {
        cursor?.close()
      }
    }
  }
}
