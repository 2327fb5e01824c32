/*
 * Gives the rest of the library one entry point to the library_data table. Most methods wrap one
 * of the ObservableOnSubscribe classes in Observable.create, and the two field updaters instead
 * run a compiled statement in a coroutine. Its AnkoLogger loggerTag serves as the log tag for all
 * those classes. The methods from updateMaterial to insertMaterial subscribe on the IO scheduler,
 * while the sync methods, getDirtyMaterials and searchLibraryByKeyword run on whichever thread
 * subscribes, and all but the search add onErrorReturnItem.
 */
package com.obnevio.library.database

import com.obnevio.everscan.common.Either
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.types.UploadResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoLogger
import com.evernote.util.AccountUtils

object MaterialStore : AnkoLogger {


    /**
     * This also observes on IO, so the row count arrives on an IO thread and not on the
     * subscriber's thread.
     */
    fun updateMaterial(material: Material): Observable<Int> {
        return Observable.create(UpdateMaterialOnSubscribe(material))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    fun deleteMaterial(material: Material): Observable<Int> {
        return Observable.create(DeleteMaterialOnSubscribe(material))
                .subscribeOn(Schedulers.io())
    }

    fun getSyncState(material: Material): Observable<Boolean> {
        return Observable.create(MaterialSyncStateQuery(material))
                .subscribeOn(Schedulers.io())
    }

    fun loadMaterial(materialId: String): Observable<ArrayList<Material>> {
        return Observable.create(LoadMaterialById(materialId))
                .subscribeOn(Schedulers.io())
    }

    /**
     * The material of [materialId], read on the IO dispatcher; the Deferred fails when no row has
     * that id.
     */
    fun loadSuspendMaterial(materialId: String): Deferred<Material> =
        CoroutineScope(Dispatchers.IO).async { loadMaterial(materialId).blockingFirst()[0] }

    fun loadAllMaterials(): Observable<ArrayList<Material>> {
        return Observable.create(LoadActiveMaterials)
                .subscribeOn(Schedulers.io())
    }

    fun insertMaterial(material: Material): Observable<UploadResult> {
        return Observable.create(InsertOrUpdateMaterial(material))
                .subscribeOn(Schedulers.io())
    }


    fun syncUpdate(material: Material): Observable<Boolean> {
        return Observable.create(SyncUpdate(material))
                .onErrorReturnItem(false)
    }

    fun syncInsert(material: Material): Observable<Boolean> {
        return Observable.create(SyncInsert(material))
                .onErrorReturnItem(false)
    }

    /**
     * doOnComplete sits before onErrorReturnItem, so the local file is removed whenever the delete
     * completes normally, whatever the count, and never when it errors.
     */
    fun syncDelete(material: Material): Observable<Boolean> {
        return Observable.create(DeleteMaterialForSync(material))
                .doOnComplete(DeleteLocalFileRunnable(material))
                .onErrorReturnItem(false)
    }

    fun getDirtyMaterials(): Observable<List<Material>> {
        return Observable.create(LoadDirtyMaterials)
                .onErrorReturnItem(ArrayList())
    }

    fun searchLibraryByKeyword(keyword: String): Observable<List<MaterialInfoBean>> {
        // Each call makes a new list, which collects the search hits and is the list the
        // Observable emits.
        val list = ArrayList<MaterialInfoBean>()
        return Observable.create(SearchByKeyword(keyword, list))
    }


    /**
     * Runs on Dispatchers.IO and returns the row count from ContentUpdater as Right, with use
     * closing the statement either way. Errors while compiling or running the statement become
     * Left, but the database is obtained before the try, so a failure there is thrown from the
     * suspend call.
     */
    suspend fun updateContent(content: String, id: String): Either<Throwable, Int> {

        return withContext(Dispatchers.IO) {
            val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            try {
                val sql = "UPDATE library_data SET `text` = ? WHERE `guid` = ?"

                val rows = db.compileStatement(sql).use { statement ->
                    ContentUpdater(db, content, id).invoke(statement).also { statement.clearBindings() }
                }
                Either.Right(rows)
            } catch (ex: Throwable) {
                Either.Left(ex)
            }
        }

    }


    /**
     * Follows the same pattern as updateContent for the LOCAL_TYPE column, with LocalTypeUpdater
     * running the statement.
     */
    suspend fun updateLocalType(localType: Int, id: String): Either<Throwable, Int> {

        return withContext(Dispatchers.IO) {
            val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            try {
                val sql = "UPDATE library_data SET `LOCAL_TYPE` = ? WHERE `guid` = ?"

                val rows = db.compileStatement(sql).use { statement ->
                    LocalTypeUpdater(db, localType, id).invoke(statement).also { statement.clearBindings() }
                }
                Either.Right(rows)
            } catch (ex: Throwable) {
                Either.Left(ex)
            }
        }

    }

}
