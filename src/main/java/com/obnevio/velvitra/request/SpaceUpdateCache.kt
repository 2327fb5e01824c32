/*
 * Keeps a record of update counters for each cooperation space, stored as one Gson JSON string
 * under a single AccountPrefs key. Each writer loads the whole list, finds the entry by space id
 * or appends a new one, changes it and writes the whole list back. Each reader loads the list and
 * returns one counter, or -1 when no entry matches. mergeSpaces and save copy counters from server
 * objects, while the update methods raise one counter at a time. checkAvailable and
 * fetchSpaceGuids stand apart from the cache: one checks login, feature support and network, the
 * other yields an auth token stream.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import android.util.Log
import app.errors.ErrorListener
import com.evernote.Evernote
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.utils.AccountPrefs
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import java.io.Serializable

/**
 *  协作空间更新时间戳的抽象层实现
 *
 *  **/
open class SpaceUpdateCache : AnkoLogger {
    /**
     * Every reader and writer works on the whole serialized list held under this one key, so each
     * write replaces all entries at once.
     */
    private val prefKey = "sp_co_space_space_update_count"

    /**
     * Gson uses the field names as JSON keys, producing {"spaces":[{...}]}. Renaming a field here
     * would stop existing stored data from filling that field, which would then read back as 0.
     */
    class SpaceList : Serializable {
        class SpaceEntry : Serializable {
            var spaceId: String? = null            //对应的空间guid
            var spaceUpdateCount: Int = 0          //空间的更新时间戳
            var noteBookUpdateCount: Int = 0       //笔记本的更新时间戳
            var notesMetaUpdateCount: Int = 0      //笔记元数据的更新时间戳
            var memberUpdateCount: Int = 0         //空间成员的更新时间戳
            var tombstoneUpdateCount: Int = 0      //最高tombstone时间戳
        }

        /**
         * Writers append an entry only when no entry with that id is found, so each id appears at
         * most once as long as the stored data had no duplicates. Lookups take the first match.
         */
        val spaces = ArrayList<SpaceEntry>()
    }

    /**
     * On a serialization failure this logs the error and returns an empty string, which is then
     * stored as the cache. A later loadSpaceList turns it into an empty list.
     */
    fun Serializable.toJson(): String {
        try {
            return Gson().toJson(this)
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return ""
    }

    /**
     * Only String, Int, Boolean, Long, JsonObject and JsonArray values are added. Any other type,
     * such as a Double, is dropped without notice, and a repeated key keeps the last value.
     */
    fun buildJsonObject(vararg props: Pair<String, Any>): JsonObject = JsonObject().apply{
        props.forEach { one ->
            when (val obj = one.second) {
                is String -> this.addProperty(one.first, obj)
                is Int -> this.addProperty(one.first, obj)
                is Boolean -> this.addProperty(one.first, obj)
                is Long -> this.addProperty(one.first, obj)
                is JsonObject -> this.add(one.first, obj)
                is JsonArray -> this.add(one.first, obj)
                else -> {}
            }
        }
    }

    /**
     * 此方法负责将从远端获取到的空间列表合并到本地缓存一次
     * 若本地缺少历史更新时间记录，则补充之.
     * @param bean - 从远端获取到的空间列表
     */
    fun mergeSpaces(bean: SpaceBean) {
        // The list is loaded once and updated in memory for every server space, then written back
        // once. Stored entries that are missing from the bean are kept unchanged.
        try {
            val list = loadSpaceList()

            bean.space.forEach { space ->
                val one = list.spaces.firstOrNull {
                    TextUtils.equals(space.guid, it.spaceId)
                }

                if (one != null) {
                    // Unlike the update methods, this overwrites spaceUpdateCount even when the
                    // server value is lower. The other counters of the entry are left as they
                    // were.
                    one.spaceUpdateCount = space.spaceUpdateCount
                } else {
                    val adding = SpaceList.SpaceEntry().apply {
                        this.spaceId = space.guid
                        this.spaceUpdateCount = space.spaceUpdateCount
                    }

                    list.spaces.add(adding)
                }
            }

            AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }

            // Any failure while merging wipes the stored cache, so every getter returns -1 until
            // the counters are written again.
            AccountPrefs.putString(Evernote.getAppContext(), prefKey, "")
        }
    }

    /**
     * The counter only ever rises. For example, with a stored value of 7, a call with 5 changes
     * and writes nothing, while a call with 9 stores 9.
     */
    fun updateMemberUpdateCount(spaceId: String, updateCount: Int) {
        try {
            val list = loadSpaceList()
            val one = list.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }

            if (one != null) {
                if (one.memberUpdateCount < updateCount) {
                    one.memberUpdateCount = updateCount
                    // The preferences are written only when the value actually changed, which
                    // avoids rewriting the whole list for stale counts.
                    AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
                }
            } else {
                // A new entry holds only this counter. Its other counters stay 0, which the
                // getters return as 0, not as -1.
                val adding = SpaceList.SpaceEntry().apply {
                    this.spaceId = spaceId
                    this.memberUpdateCount = updateCount
                }

                list.spaces.add(adding)
                AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * Follows the same rise-only and append-if-missing rule as updateMemberUpdateCount, applied to
     * notesMetaUpdateCount.
     */
    fun updateNotesMetaUpdateCount(spaceId: String, updateCount: Int) {
        try {
            val list = loadSpaceList()
            val one = list.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }

            if (one != null) {
                if (one.notesMetaUpdateCount < updateCount) {
                    one.notesMetaUpdateCount = updateCount
                    AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
                }
            } else {
                val adding = SpaceList.SpaceEntry().apply {
                    this.spaceId = spaceId
                    this.notesMetaUpdateCount = updateCount
                }

                list.spaces.add(adding)
                AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * Follows the same rise-only rule for tombstoneUpdateCount. This counter is changed only here,
     * because mergeSpaces and save leave it alone.
     */
    fun updateTombstoneUpdateCount(spaceId: String, updateCount: Int) {
        try {
            val list = loadSpaceList()
            val one = list.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }

            if (one != null) {
                if (one.tombstoneUpdateCount < updateCount) {
                    one.tombstoneUpdateCount = updateCount
                    AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
                }
            } else {
                val adding = SpaceList.SpaceEntry().apply {
                    this.spaceId = spaceId
                    this.tombstoneUpdateCount = updateCount
                }

                list.spaces.add(adding)
                AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())

            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * The id may be null here. TextUtils.equals treats two nulls as equal, so a null id matches an
     * entry whose spaceId is null, or else creates one with a null id.
     */
    fun updateNoteBookUpdateCount(spaceGuid: String?, updateCount: Int) {
        try {
            val list = loadSpaceList()
            val one = list.spaces.firstOrNull {
                TextUtils.equals(spaceGuid, it.spaceId)
            }

            if (one != null) {
                if (one.noteBookUpdateCount < updateCount) {
                    one.noteBookUpdateCount = updateCount
                    AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
                }
            } else {
                val adding = SpaceList.SpaceEntry().apply {
                    this.spaceId = spaceGuid
                    this.noteBookUpdateCount = updateCount
                }

                list.spaces.add(adding)
                AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * The checks run in order: login, feature support, then network. Each failure calls the
     * listener once and returns false, and a null listener just gets the false result.
     */
    fun checkAvailable(errorListener: ErrorListener?): Boolean {
        if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            errorListener?.onError(null)
            return false
        }

        if (!CooperationSpaceListFragment.isSupported()) {
            errorListener?.onError(null)
            return false
        }

        var gateEnabled = false
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            gateEnabled = true
        }
        if (gateEnabled) {
            // Only the network case passes a real error, an ApiError with an empty message and
            // code 1002. The first two checks pass null.
            errorListener?.onError(ApiErrors.ApiError("", 1002))
            return false
        }

        return true
    }

    /**
     * The -1 result means no entry exists, which is different from 0 for an entry where this
     * counter was never set. For example, after updateMemberUpdateCount("a", 5),
     * getNoteBookUpdateCount("a") returns 0, while getNoteBookUpdateCount("b") returns -1.
     */
    fun getMemberUpdateCount(spaceGuid: String?): Int {
        try {
            val list = loadSpaceList()
            for (i in 0 until list.spaces.size) {
                // Kotlin == compares string contents and treats null as equal to null, so this
                // matches the same entries that TextUtils.equals finds in the writers.
                if (list.spaces[i].spaceId == spaceGuid) {
                    return list.spaces[i].memberUpdateCount
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return -1
    }

    fun getNoteBookUpdateCount(spaceGuid: String?): Int {
        try {
            val list = loadSpaceList()
            for (i in 0 until list.spaces.size) {
                if (list.spaces[i].spaceId == spaceGuid) {
                    return list.spaces[i].noteBookUpdateCount
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return -1
    }

    fun getNotesMetaUpdateCount(spaceGuid: String?): Int {
        try {
            val list = loadSpaceList()
            for (i in 0 until list.spaces.size) {
                if (list.spaces[i].spaceId == spaceGuid) {
                    return list.spaces[i].notesMetaUpdateCount
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return -1
    }

    fun getSpaceUpdateCount(spaceGuid: String?): Int {
        try {
            val list = loadSpaceList()
            for (i in 0 until list.spaces.size) {
                if (list.spaces[i].spaceId == spaceGuid) {
                    return list.spaces[i].spaceUpdateCount
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return -1
    }

    /**
     * Each call reads and parses the preference again, so no in-memory copy is shared between
     * methods. A change is seen by later loads only once its putString has run.
     */
    fun loadSpaceList(): SpaceList {
        val data = AccountPrefs.getString(Evernote.getAppContext(), prefKey, "")
        var list: SpaceList? = null

        try {
            list = Gson().fromJson(data, SpaceList::class.java)
        } catch (e: Exception) {
            // an unreadable cache falls back to an empty list
        }

        // A null parse result is handled the same way as a parse error: both produce a new empty
        // list.
        return list ?: SpaceList()
    }

    /**
     * Returns -1 for an unknown space, the same way the other getters do.
     */
    fun getTombstoneUpdateCount(spaceGuid: String?): Int {
        try {
            val list = loadSpaceList()
            for (i in 0 until list.spaces.size) {
                if (list.spaces[i].spaceId == spaceGuid) {
                    return list.spaces[i].tombstoneUpdateCount
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return -1
    }

    fun fetchSpaceGuids(): Observable<String> {
        // The Observable comes from AccountInfoSubscriber, and each item is cast to AccountInfo2
        // and mapped to its auth token. A failed cast, or any upstream error, is replaced by the
        // current account's token, so the stream ends with one token rather than an error.
        val builder = Observable.create(AccountInfoSubscriber).map { (it as com.evernote.client.AccountInfo2).authToken() }
        // Subscription starts on the Android main thread, while items are delivered to downstream
        // operators on the IO scheduler.
        return builder.observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(AccountUtils.accountManager().account.authToken)
    }

    /**
     * Copies four server counters into the entry for this guid. The copy is unconditional, so
     * lower values replace higher ones, and tombstoneUpdateCount is kept as it was.
     */
    fun save(spacebean: SpaceProto) {
        try {
            // The load, change and write run on a background thread, so this method returns before
            // the cache is updated. A getter called right afterwards may still see the old values.
            doAsync {
                val list = loadSpaceList()
                val one = list.spaces.firstOrNull {
                    TextUtils.equals(spacebean.guid, it.spaceId)
                }

                if (one != null) {
                    one.spaceUpdateCount = spacebean.spaceUpdateCount
                    one.noteBookUpdateCount = spacebean.notebooksUpdateCount
                    one.notesMetaUpdateCount = spacebean.notesUpdateCount
                    one.memberUpdateCount = spacebean.membersUpdateCount
                } else {
                    val adding = SpaceList.SpaceEntry().apply {
                        this.spaceId = spacebean.guid
                        this.spaceUpdateCount = spacebean.spaceUpdateCount
                        this.noteBookUpdateCount = spacebean.notebooksUpdateCount
                        this.notesMetaUpdateCount = spacebean.notesUpdateCount
                        this.memberUpdateCount = spacebean.membersUpdateCount
                    }

                    list.spaces.add(adding)
                }

                AccountPrefs.putString(Evernote.getAppContext(), prefKey, list.toJson())
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }

            AccountPrefs.putString(Evernote.getAppContext(), prefKey, "")
        }
    }
}
