/*
 * Writes SyncRecord models into one content URI through RxJava, with each insert, update or delete
 * wrapped in an Observable<Boolean> that runs the provider call only on subscription. Single-row
 * operations emit one result and then complete. List operations give each element its own
 * Observable and merge them with flatMap at unbounded concurrency, so one Boolean arrives per
 * element. Subclasses supply the key column, the primary-key column and deleteRelated, and may add
 * to activation values in prepareValues. Exceptions from the provider calls are caught and emitted
 * as false.
 */
package com.obnevio.velvitra.dbhelper

import android.content.ContentValues
import android.net.Uri
import com.evernote.util.AccountUtils
import com.evernote.client.Account2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.model.notes.SyncRecord

/**
 * Model层表操作基类, [M]必须继承[SyncRecord].
 */
abstract class ModelDbHelper<M : SyncRecord>(val uri: Uri, internal val account: Account2 = AccountUtils.accountManager().account) {

    /**
     * 获取索引Key, 不一定是主键
     */
    abstract fun getKeyColumn(): String

    /**
     * 获取主键
     */
    abstract fun getPrimaryKeyColumn(): String

    /**
     * 删除相关联的数据, 获得String参数为主键
     */
    abstract fun deleteRelated(guid: String?): Observable<Boolean>

    /**
     * 更新激活状态前对ContentValues的处理, 子类可在此处加入必要步骤.
     */
    open fun prepareValues(values: ContentValues) {

    }

    /**
     * 开启一组Model, 将其修改为激活状态, 并返回动作结果
     */
    open fun activateByKey(key: String?): Observable<Boolean> {
        // Activation always matches on getKeyColumn(), while deactivateByKey takes its column from
        // the caller; the two differ only in writing 1 or 0.
        return setActiveFlag(key, getKeyColumn(), 1)
    }

    /**
     * 关闭一组Model的激活动作, 并且返回动作结果
     */
    fun deactivateByKey(key: String?, keyColumn: String): Observable<Boolean> {
        return setActiveFlag(key, keyColumn, 0)
    }

    // 设置Model的激活或关闭状态
    private fun setActiveFlag(key: String?, keyColumn: String, activeFlagValue: Int): Observable<Boolean> {
        // A null key yields a single false without touching the provider.
        return if (key != null) {
            Observable.create(ObservableOnSubscribe<Boolean> { e ->
                try {
                    val values = ContentValues()
                    // is_active is put before prepareValues runs, so a subclass hook sees it and
                    // can add columns or overwrite it.
                    values.put("is_active", activeFlagValue)
                    prepareValues(values)
                    // The key is bound as a parameter on keyColumn; for example, key "abc" with
                    // column guid updates the rows where guid=abc, and lines is the number of rows
                    // changed.
                    val lines = account.timeProvider.update(uri, values, "$keyColumn=?", arrayOf(key))
                    // Any nonzero row count is success; zero matched rows emit false, the same as
                    // a thrown exception.
                    e.onNext(lines > 0)
                } catch (ex: Exception) {
                    e.onNext(false)
                }
                // Completion follows the single emission on both the success and the catch path,
                // so a subscriber gets exactly one value.
                e.onComplete()
            })
        } else {
            Observable.just(false)
        }
    }

    /**
     * 移动Model列表至回收站
     */
    fun moveToTrashByPrimaryKeys(primaryKeys: List<String>?): Observable<Boolean> {
        // Unlike the other list methods, a null list counts as success here.
        if (primaryKeys == null) {
            return Observable.just(true)
        }
        // Each key becomes its own update Observable; with no defaultIfEmpty, an empty list
        // completes without emitting any value.
        return Observable.fromIterable(primaryKeys).flatMap({ key: String ->
            Observable.create(ObservableOnSubscribe<Boolean> { e ->
                try {
                    val values = ContentValues()
                    values.put("is_active", 0)
                    // Only is_active=0 is written; prepareValues is not applied here, unlike in
                    // setActiveFlag.
                    val lines = account.timeProvider.update(uri, values, getPrimaryKeyColumn(), arrayOf(key))
                    e.onNext(lines > 0)
                } catch (ex: Exception) {
                    e.onNext(false)
                }
                e.onComplete()
            })
        }, false, Int.MAX_VALUE)
    }

    /**
     * 通过Key删除一组数据,并且返回删除结果
     */
    fun deleteByKey(key: String?): Observable<Boolean> {
        return if (key != null) {
            Observable.create(ObservableOnSubscribe<Boolean> { e ->
                try {
                    // Deletion goes through account.syncStatus, whereas updates and inserts go
                    // through account.timeProvider.
                    val lines = account.syncStatus.delete(uri, "${getKeyColumn()}=?", arrayOf(key))
                    e.onNext(lines > 0)
                } catch (e1: Exception) {
                    e.onNext(false)
                }
                e.onComplete()
            })
        } else {
            Observable.just(false)

        }
    }

    /**
     * 将一组数据覆盖, 并且返回各条的覆盖结果
     */
    fun insertList(models: List<M>?): Observable<Boolean> {
        if (models == null) {
            return Observable.just(false)
        }
        // The list is copied before iteration, so later changes to the caller's list don't change
        // which models run. An empty list emits a single true, and an error in any per-model chain
        // ends the stream with one false.
        return Observable.fromIterable(models.toList()).flatMap({ item ->
            insertModel(item)
        }, false, Int.MAX_VALUE).defaultIfEmpty(true).onErrorReturn { false }
    }

    /**
     * 插入一个Model并且返回插入结果
     */
    fun insertModel(model: M?): Observable<Boolean> {
        if (model == null) {
            return Observable.just(false)
        }
        // A tombstoned model is deleted instead of inserted; a null tombstone flag stays on the
        // insert path.
        if (model.getIsTombstone() == true) {
            return deleteModel(model)
        }
        return Observable.create(ObservableOnSubscribe<Boolean> { e ->
            try {
                // Success means the provider returned a non-null Uri for the new row.
                val result = (account.timeProvider.insert(uri, model.toContentValues()) != null)
                e.onNext(result)
            } catch (ex: Exception) {
                e.onNext(false)
            }
            e.onComplete()
        }).flatMap({ operationResult: Boolean ->
            if (model.getIsActive() == false) {
                // If deleteRelated emits false, the just-inserted row is deleted and that result
                // replaces the insert result. For example, insert true, deleteRelated false and
                // delete true gives true. If deleteRelated emits true, the insert result is kept.
                deleteRelated(model.getGuid()).flatMap({ isOwner: Boolean ->
                    if(!isOwner){
                        deleteModel(model)
                    }else{
                        Observable.just(operationResult)
                    }
                }, false, Int.MAX_VALUE)
            } else {
                Observable.just(operationResult)
            }
        }, false, Int.MAX_VALUE)
    }

    /**
     * 删除列表
     */
    fun deleteList(models: List<M>): Observable<Boolean> {
        // As in insertList, an empty list emits a single true and any error becomes a single
        // false.
        return Observable.fromIterable(models.toList()).flatMap({ item: M ->
            deleteModel(item)
        }, false, Int.MAX_VALUE).defaultIfEmpty(true).onErrorReturnItem(false)
    }

    /**
     * 删除一个Model并且返回删除结果
     */
    open fun deleteModel(model: M?): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { e ->
            try {
                // A null model emits false; otherwise getGuidArray() supplies the selection
                // arguments for the primary-key column.
                model?.let {
                    val lines = account.syncStatus.delete(uri, getPrimaryKeyColumn(), it.getGuidArray())
                    e.onNext(lines > 0)
                } ?: e.onNext(false)
            } catch (ex: Exception) {
                e.onNext(false)
            }
            e.onComplete()
        })
    }


    /**
     * 根据主键列表删除Model
     */
    open fun deleteByPrimaryKeys(primaryKeys: MutableList<String>?): Observable<Boolean> {
        return when (primaryKeys) {
            null -> Observable.just(false)
            else -> {
                // Keys are copied and deleted independently, so a key that fails emits false
                // without stopping the others.
                Observable.fromIterable(primaryKeys.toList()).flatMap({ primaryKey: String ->
                    Observable.create(ObservableOnSubscribe<Boolean> { e ->
                        try {
                            val lines = account.syncStatus.delete(uri, getPrimaryKeyColumn(), arrayOf(primaryKey))
                            e.onNext(lines > 0)
                        } catch (ex: Exception) {
                            e.onNext(false)
                        }
                        e.onComplete()
                    })
                }, false, Int.MAX_VALUE).defaultIfEmpty(true).onErrorReturn { false }
            }
        }
    }

    companion object {
        /**
         * The deletion of one row by [key] through the helper's primary-key selection, for a
         * subscription made elsewhere: [emitter] hears whether a row went (false on errors), then completes.
         */
        @JvmStatic
        fun deleteByPrimaryKey(key: String?, helper: ModelDbHelper<*>, emitter: ObservableEmitter<in Boolean>) {
            try {
                // A null key goes into the argument array as is, instead of short-circuiting to
                // false as deleteByKey does.
                val lines = helper.account.syncStatus.delete(helper.uri, helper.getPrimaryKeyColumn(), arrayOf(key))
                emitter.onNext(lines > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }

        /**
         * The deletion of [deleteByKey], for a subscription made elsewhere: the rows of [key] in the
         * helper's table go, and [emitter] hears whether any went (false on errors), then completes.
         */
        @JvmStatic
        fun deleteRowByKey(helper: ModelDbHelper<*>, key: String?, emitter: ObservableEmitter<in Boolean>) {
            try {
                // Uses the same key selection as deleteByKey but reads uri and account from the
                // helper argument; account is internal, so this compiles within the module.
                val lines = helper.account.syncStatus.delete(helper.uri, "${helper.getKeyColumn()}=?", arrayOf(key))
                emitter.onNext(lines > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }
}
