/*
 * Reads and writes favorites and their page links in two SQLite tables of the default account's
 * database. ralverix_favorites holds one row per favorite, matched by guid, and
 * ralverix_favorite_pages links page_guid values to a favorite with an is_delete flag. Some
 * methods query synchronously on the caller's thread, while others wrap the work in RxJava
 * Observables; some of those move it to the io scheduler and deliver on the main thread, and
 * several hand the work to subscriber classes or to asyncQuery. The error handlers on these
 * Observables turn failures into false, an empty list or an empty bean, so subscribers receive a
 * value instead of onError. Cursor loops catch a failure in one row, log it and continue with the
 * next row.
 */
package com.obnevio.ralverix.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.obnevio.ralverix.data.BaseDataBase
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoritePageBean
import extensions.toBoolean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger
import org.jetbrains.anko.AnkoLogger
import app.task.TaskUpdateObservable
import logging3.Timber as TraceLog

/**
 * A singleton that holds no database state of its own: every method asks the default account for
 * its database helper at the moment it is called.
 */
object FavoriteDatabase : BaseDataBase(), AnkoLogger {

    /**
     * Synchronous lookup of the stored metaHash for one favorite, exposed as a static method for
     * Java callers. It returns an empty string when no row matches or the column is NULL. If
     * several rows share the guid, the loop keeps overwriting the value, so the last row read
     * wins.
     */
    @JvmStatic
    fun queryMetaHash(favoriteGuid:String):String{
        val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase;
        // The guid is passed as a bound argument for the ? placeholder, not built into the SQL
        // text.
        val query = "SELECT metaHash FROM ralverix_favorites WHERE guid=? "
        val cursor = database.rawQuery(query, arrayOf(favoriteGuid))
        var metaHash = ""

        var newHash:String?

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {

                    // The isNull check keeps a NULL column apart from text, and the elvis below
                    // turns it into an empty string.
                    newHash = if (cursor.isNull(0)) null else cursor.getString(0)
                    metaHash = newHash?:""
                } catch (e: Throwable) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, e, "RALVERIX::loopCursor failure")
                    }
                }

                cursor.moveToNext()
            }
        }
        cursor.close()
        return metaHash

    }

    /**
     * Counts the live (is_delete=0) page rows of one favorite on the handle it is given, which
     * lets loadFavoriteList call it inside its own open transaction. COUNT(*) always yields
     * exactly one row, so the loop runs once; for example, three live rows and two deleted rows
     * give 3.
     */
    private fun countPages(database: SQLiteDatabase, favoriteGuid: String):Int{
        val query = "SELECT COUNT(*) from ralverix_favorite_pages WHERE guid=? AND is_delete=0"
        val cursor = database.rawQuery(query, arrayOf(favoriteGuid))
        var count = 0
        var newCount:Int?
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {

                    newCount = if (cursor.isNull(0)) null else cursor.getInt(0)

                    count = newCount?: 0

                } catch (e: Throwable) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, e, "RALVERIX::loopCursor failure")
                    }
                }

                cursor.moveToNext()
            }
        }

        cursor.close()

        return count
    }

    /**
     * Supplies the data for getFavoriteList: it reads every favorite row, adds each favorite's
     * live page count, then emits the whole list once and completes. The read runs in a
     * transaction on the writable handle, and the page counts run inside that same transaction.
     */
    private fun loadFavoriteList(emitter: ObservableEmitter<ArrayList<FavoriteInfo>>) {
        val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase;
        database.beginTransaction()

        val query = "SELECT * from ralverix_favorites"
        val cursor = database.rawQuery(query, null)

        val favoriteList = ArrayList<FavoriteInfo>()

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {
                    val favoriteBook = FavoriteInfo()

                    // Column positions are looked up by name, so the parsing does not depend on
                    // the column order that SELECT * returns.
                    favoriteBook.guid = cursor.getString(cursor.getColumnIndex("guid"))
                    favoriteBook.name = cursor.getString(cursor.getColumnIndex("name"))
                    favoriteBook.cover = cursor.getString(cursor.getColumnIndex("cover"))
                    // A NULL time becomes 0 instead of failing the row.
                    val sortTime: Long? = if (cursor.isNull(cursor.getColumnIndex("sortOperationTime"))) null else cursor.getLong(cursor.getColumnIndex("sortOperationTime"))
                    favoriteBook.sortOperationTime = sortTime ?: 0
                    val updateTime: Long? = if (cursor.isNull(cursor.getColumnIndex("updateTime"))) null else cursor.getLong(cursor.getColumnIndex("updateTime"))
                    favoriteBook.updateTime = updateTime ?: 0


                    favoriteBook.metaHash = (if (cursor.isNull(cursor.getColumnIndex("metaHash"))) null else cursor.getString(cursor.getColumnIndex("metaHash")))?:""

                    //计算页数
                    favoriteBook.pageCount = countPages(database,favoriteBook.guid)
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::getEverFavoriteList::获取收藏夹列表，list:${favoriteBook.guid},${favoriteBook.name},${favoriteBook.cover},${favoriteBook.sortOperationTime},${favoriteBook.updateTime},${favoriteBook.metaHash}")
                    }


                    // A row with a null or empty guid is still read, counted and logged, but it is
                    // left out of the result.
                    if (!TextUtils.isEmpty(favoriteBook.guid))
                        favoriteList.add(favoriteBook);
                } catch (e: Exception) {
                    AppLogger.log(4, null, e, null)
                } finally {
                    // Because the cursor advances in finally, a row that throws is skipped rather
                    // than read again in an endless loop.
                    cursor.moveToNext()
                }
            }
        }


        cursor.close()


        // The transaction is committed and closed before onNext, so subscribers get the list only
        // after the whole read has finished.
        database.setTransactionSuccessful()
        database.endTransaction()
        emitter.onNext(favoriteList)
        emitter.onComplete()
    }

    /**
     * 同步读取数据库里面的Favorite
     */
    fun queryFavorite(favoriteGuid:String):FavoriteInfo{
        // Synchronous: runs on the caller's thread and returns a new FavoriteInfo, which keeps its
        // default field values when no row has this guid. Every matching row writes into the same
        // object, so with duplicate rows the last one's values remain. A row that throws partway
        // through keeps only the fields set before the failure.
        val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase;
        val query = "SELECT * from ralverix_favorites WHERE guid=?"

        var info = FavoriteInfo()

        val cursor = database.rawQuery(query, arrayOf(favoriteGuid))
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {
                    info.guid = cursor.getString(cursor.getColumnIndex("guid"))
                    info.name = cursor.getString(cursor.getColumnIndex("name"))
                    info.cover = cursor.getString(cursor.getColumnIndex("cover"))
                    val sortTime: Long? = if (cursor.isNull(cursor.getColumnIndex("sortOperationTime"))) null else cursor.getLong(cursor.getColumnIndex("sortOperationTime"))
                    info.sortOperationTime = sortTime ?: 0
                    val updateTime: Long? = if (cursor.isNull(cursor.getColumnIndex("updateTime"))) null else cursor.getLong(cursor.getColumnIndex("updateTime"))
                    info.updateTime = updateTime ?: 0


                    info.metaHash = (if (cursor.isNull(cursor.getColumnIndex("metaHash"))) null else cursor.getString(cursor.getColumnIndex("metaHash")))?:""
                    // need_sync_meta is read as an integer and converted with the toBoolean
                    // extension; a NULL value gives false.
                    info.needSyncMeta = (if (cursor.isNull(cursor.getColumnIndex("need_sync_meta"))) null else cursor.getInt(cursor.getColumnIndex("need_sync_meta")))?.toBoolean() ?: false;

                } catch (e: Throwable) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, e, "RALVERIX::loopCursor failure")
                    }
                }
                cursor.moveToNext()
            }
        }
        cursor.close()

        return info
    }


    /**
     * Builds the page stream from OfflineFetchSubscriber, passing the guid, the hash and 0 in that
     * order. Any error ends the stream with one empty FavoritePageBean instead of onError. This
     * chain sets no scheduler, so the subscribe work starts on whichever thread subscribes.
     */
    fun getFavoritePages(favoriteGuid: String, favoriteMetaHash: String): Observable<FavoritePageBean> {
        return Observable.create(OfflineFetchSubscriber(favoriteGuid, favoriteMetaHash, 0) as ObservableOnSubscribe<FavoritePageBean>)
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::getFavoriteFromGuid::获取当前收藏夹的GUID，失败::$throwable")
                    }
                    FavoritePageBean()
                }

    }


    /**
     * Inserts a new favorite row on the io thread and delivers on the main thread whether it was inserted.
     */
    fun saveFavorite(info: FavoriteInfo): Observable<Boolean> {

        // This is a plain insert with no conflict strategy. When it fails, for example on a
        // constraint, SQLiteDatabase.insert returns -1 instead of throwing.
        return Observable.create(object:ObservableOnSubscribe<Boolean>{

            @Throws(Exception::class)
            override fun subscribe(e: ObservableEmitter<Boolean>) {

                val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase;
                database.beginTransaction()


                val favoriteContentValue = ContentValues();

                favoriteContentValue.put("guid", info.guid)
                favoriteContentValue.put("name", info.name)
                favoriteContentValue.put("cover", info.cover)
                favoriteContentValue.put("sortOperationTime", info.sortOperationTime)
                favoriteContentValue.put("updateTime", info.updateTime)
                favoriteContentValue.put("metaHash", info.metaHash)

                // The Boolean is bound as 1 or 0, the integer form that queryFavorite reads back
                // with getInt.
                favoriteContentValue.put("need_sync_meta", info.needSyncMeta)

                val rowId = database.insert("ralverix_favorites", null, favoriteContentValue)

                database .setTransactionSuccessful()
                database .endTransaction()

                // A row id of -1 means nothing was inserted, which becomes false; any other id
                // becomes true.
                e.onNext(rowId != -1L)
                e.onComplete()
            }

        } )
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::createOrUpdateFavorite::创建收藏夹 ERROR: $throwable")
                    }
                    false
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Links a page to a favorite as a live row (is_delete=0) on the io thread and delivers the
     * result on the main thread. Failures become false.
     */
    fun insertPage(bean: FavoritePageBean): Observable<Boolean> {


        return Observable.create(object:ObservableOnSubscribe<Boolean>{
            override fun subscribe(e: ObservableEmitter<Boolean>) {
                val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase;
                database.beginTransaction()



                val notePageContentValue = ContentValues();

                notePageContentValue.put("guid", bean.favoriteGuid)
                notePageContentValue.put("page_guid", bean.pageGuid)
                notePageContentValue.put("is_delete", 0)
                try {
                    // With CONFLICT_REPLACE, a new row that clashes with an existing one on a
                    // unique or primary key replaces it. If the table's keys cover guid and
                    // page_guid, re-adding a page that was marked deleted stores it again with
                    // is_delete=0.
                    database.insertWithOnConflict("ralverix_favorite_pages", null, notePageContentValue, SQLiteDatabase.CONFLICT_REPLACE)

                    // The transaction is marked successful only if the insert did not throw;
                    // endTransaction in finally then commits or rolls back.
                    database .setTransactionSuccessful()
                } finally {
                    database .endTransaction()
                }

                // true depends only on no exception having escaped; the row id returned by
                // insertWithOnConflict is not checked.
                e.onNext(true)
                e.onComplete()
            }

        } )
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::createOrUpdateFavorite::收藏夹中插入新页 ERROR: $throwable")
                    }
                    false
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }



    fun updateCover(favoriteGuid: String, newfavoriteCover: String):Observable<Boolean> {


        // UpdateFavoriteCoverSubscriber takes the new cover first and the guid second, the reverse
        // of this method's parameters. This chain sets no scheduler, and errors become false.
        val observable = Observable.create(UpdateFavoriteCoverSubscriber(newfavoriteCover, favoriteGuid))
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::changeNoteBookName::修改收藏夹的封面，失败::$throwable")
                    }
                    false
                }

                return observable
    }

    fun updateName(favoriteGuid: String, newfavoriteName: String, updateTime: Long): Observable<Boolean> {

        // RenameFavoriteSubscriber receives name, time and guid in that order, unlike this
        // method's parameter order. No scheduler is set here, and errors become false.
        val observable = Observable.create(RenameFavoriteSubscriber(newfavoriteName, updateTime, favoriteGuid))
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::changeNoteBookName::修改收藏夹的名称，失败::$throwable")
                    }
                    false
                }
        return observable
    }

    fun updateNeedSyncMeta(favoriteGuid: String, needSyncMeta: Boolean){
        // Fire and forget: the method subscribes at once and only logs the emission, so callers
        // get nothing back and cannot tell whether any row matched the guid.
        RalveRixNotebookDatabase.asyncQuery {
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase;
            val favoriteContentValue = ContentValues();
            favoriteContentValue.put("need_sync_meta", needSyncMeta)


            // The update runs in a transaction that is ended in finally, so it is closed even when
            // update throws.
            database.beginTransaction()

            try {
                database.update("ralverix_favorites", favoriteContentValue, "guid=?", arrayOf(favoriteGuid))

                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }.subscribe {
            TraceLog.d { "updataFavoriteNeedSyncMeta" }
        }

    }

    /**
     * Writes the favorite's name, cover, times and meta hash to its row (matched by guid) in the
     * background; need_sync_meta keeps its value. Emits true once the row is written.
     */
    fun updateFavoriteInfo(info: FavoriteInfo): Observable<Boolean> =
        RalveRixNotebookDatabase.asyncQuery {
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            val favoriteContentValue = ContentValues()
            favoriteContentValue.put("name", info.name)
            favoriteContentValue.put("cover", info.cover)
            favoriteContentValue.put("sortOperationTime", info.sortOperationTime)
            favoriteContentValue.put("updateTime", info.updateTime)
            favoriteContentValue.put("metaHash", info.metaHash)
            // update returns the number of changed rows, so the result is false when no row has
            // this guid. The guid column itself is never rewritten.
            database.update("ralverix_favorites", favoriteContentValue, "guid=?", arrayOf(info.guid)) > 0
        }

    fun updateUpdateTime(favoriteGuid: String, updateTime: Long): Observable<Boolean> {

        // UpdateFavoriteTimeSubscriber receives the time before the guid. Errors become false, and
        // this chain sets no scheduler.
        val observable = Observable.create(UpdateFavoriteTimeSubscriber(updateTime, favoriteGuid))
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::updataFavoriteUpdateTime，失败::$throwable")
                    }
                    false
                }

        return observable
    }

     fun deletePage(favoriteGuid: String, favoritePageGuid: String): Observable<Boolean> {
         // Hands the work to TaskUpdateObservable with the favorite guid, the page guid and the
         // constant 1. Work runs on io and results arrive on the main thread. onErrorReturn sits
         // after observeOn, so the fallback false is also emitted on the main thread.
         val observable = Observable.create(TaskUpdateObservable(favoriteGuid, favoritePageGuid, 1))
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .onErrorReturn { throwable ->
                     if (AppLogger.isLoggable(4, null)) {
                         AppLogger.log(4, null, null, "RALVERIX::deleteNoteBook::删除收藏夹页数据，失败::$throwable")
                     }
                     false
                 }

            return observable
    }

    fun deleteFavorite(favoriteGuid: String): Observable<Boolean> {
        // DeleteFavoriteSubscriber does the work. This chain sets no scheduler, so it runs on the
        // subscribing thread, and any error becomes false.
        val observable = Observable.create(DeleteFavoriteSubscriber(favoriteGuid))
                .onErrorReturn { throwable ->
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "RALVERIX::deleteNoteBook::删除收藏夹，失败::$throwable")
                    }
                    false
                }


        return observable

    }



    /**
     * Synchronous: returns the page_guid of every row for this favorite that is marked
     * is_delete=1, in cursor order, or an empty list when there are none. A row that fails to read
     * is logged and left out.
     */
    fun getDeletedPageGuids(favoriteGuid: String): ArrayList<String> {

        val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase;
        val query = "SELECT page_guid FROM ralverix_favorite_pages WHERE guid=? AND is_delete=1 "
        val cursor = database.rawQuery(query, arrayOf(favoriteGuid))
        val deleteGuids = arrayListOf<String>()


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {

                    val pageGuid =  cursor.getString(0)
                    deleteGuids.add(pageGuid)

                } catch (e: Throwable) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, e, "RALVERIX::loopCursor failure")
                    }
                }

                cursor.moveToNext()
            }
        }
        cursor.close()

        return deleteGuids
    }

    /**
     * 获取全部的收藏夹list
     */
    fun getFavoriteList(): Observable<ArrayList<FavoriteInfo>> {


        // The function reference adapts loadFavoriteList to ObservableOnSubscribe. The read
        // happens on io and the list arrives on the main thread. Any error is replaced by an empty
        // list, so an empty result can mean either no favorites or a failure.
        val observable = Observable.create(ObservableOnSubscribe(::loadFavoriteList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(ArrayList())

        return observable
    }

    /**
     * 通过收藏夹的guid获取收藏夹页数book详情
     */
    fun getFavoritePageList(favoriteGuid: String): Observable<ArrayList<FavoritePageBean>> {

        // FavoritePageListSubscriber produces the pages. As in getFavoriteList, the work runs on
        // io and an error arrives as an empty list on the main thread.
        val observable = Observable.create(FavoritePageListSubscriber(favoriteGuid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(ArrayList())

        return observable
    }

    /**
     * Runs queryFavorite through asyncQuery, so threading is whatever asyncQuery sets. A missing
     * favorite arrives as a FavoriteInfo with default fields, not as an error.
     */
    fun getFavoriteAsync(favoriteGuid:String):Observable<FavoriteInfo> =
            RalveRixNotebookDatabase.asyncQuery { queryFavorite(favoriteGuid) }
}
