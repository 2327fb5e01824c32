/*
 * Wraps the note-review backend calls and one local note-count query as suspend functions that
 * each run on a background dispatcher. Every network method reads the current account's auth
 * token, passes it with a request object to a lazily built Retrofit service and returns part of
 * the response. Any exception is caught, logged and turned into null or false, so callers see a
 * missing result rather than a thrown error. fetchRecallData also writes the fetched review
 * entries and the latest note guid into the per-user NoteReviewCache before it returns.
 */
package com.obnevio.noteReview.net

import android.database.Cursor
import android.net.Uri
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils
import com.obnevio.noteReview.net.request.FollowStatusRequest
import com.obnevio.noteReview.net.request.GetReadingProgressRequest
import com.obnevio.noteReview.net.request.GetRecallSettingRequest
import com.obnevio.noteReview.net.request.ReportLatestReadNoteRequest
import com.obnevio.noteReview.net.request.SyncReadingProgressRequest
import com.obnevio.noteReview.net.response.FollowStatusData
import com.obnevio.noteReview.net.response.GalroTixData
import com.obnevio.noteReview.net.response.GalroTixDataRsp
import com.obnevio.noteReview.net.response.ReadingProgress
import com.obnevio.noteReview.net.response.RecallSetting
import com.obnevio.noteReview.net.response.GetReadingProgressRsp
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.studentcertify.model.Status
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import galrotix.GalroTixDataRequest

class NoteReviewRepository {
    /**
     * Built once, on first use. If the shared RetrofitManager has no Retrofit instance yet,
     * reset() runs before the non-null assertion. If the instance is still null, the assertion
     * throws inside the lazy initializer. Every use sits inside a try block, so that failure
     * becomes a null or false result.
     */
    private val apiService: RecallApi by lazy {
        val retrofitManager = RetrofitManager.getInstance()
        if (retrofitManager.retrofit == null) {
            retrofitManager.reset()
        }
        retrofitManager.retrofit!!.create(RecallApi::class.java)
    }

    /**
     * Keeps only entries that have a guid and maps each one through
     * NoteReviewCache.fetchReviewData. When the response carries no data, the list is null and
     * saveCachedData receives null.
     */
    private fun cacheRecallData(rsp: GalroTixDataRsp) {
        val data = rsp.data?.data?.filter {
            it.guid != null
        }?.map {
            NoteReviewCache.fetchReviewData(it.guid!!)
        }
        // If the user id lookup throws or yields null, the method returns before anything is
        // saved. The cache is keyed per user, so there is nowhere to write without an id.
        val uid = try {
            AccountUtils.accountManager().currentAccount().userId()
        } catch (e: Exception) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "get current user id failed")
            }
            null
        } ?: return
        NoteReviewCache.getInstance(uid).saveCachedData(data)
        // The latest guid is saved only when the response includes one, so an earlier saved value
        // stays in place otherwise.
        rsp.data?.latestNoteGuid?.let {
            NoteReviewCache.getInstance(uid).saveLastGuid(it)
        }
    }

    /**
     * 拉取笔记回顾数据
     */
    suspend fun fetchRecallData(dispatcher: CoroutineDispatcher = Dispatchers.IO): GalroTixData? {
        // The dispatcher defaults to IO but callers may pass another one. Caching runs before the
        // data is returned. An exception thrown by cacheRecallData lands in the same catch, so the
        // method returns null even after a successful request.
        return withContext(dispatcher) {
            try {
                // A missing token becomes an empty string and the request is still sent. The
                // server's reply decides the outcome, not a local check.
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                val request = GalroTixDataRequest()
                val getRecallDataRsp = apiService.galroTixData(jwt, request)
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "fetchRecallData:$getRecallDataRsp")
                }
                cacheRecallData(getRecallDataRsp)
                getRecallDataRsp.data
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "fetchRecallData error: $e")
                }
                null
            }
        }
    }

    suspend fun getRecallSetting(): RecallSetting? {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                val rsp = apiService.getRecallSetting(jwt, GetRecallSettingRequest())
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "getRecallSetting() rsp=$rsp")
                }
                rsp.data
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "getRecallSetting() throw exception:::$e")
                }
                null
            }
        }
    }

    suspend fun saveRecallSetting(request: RecallSetting): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                // The result is whatever isSuccess() reports. Because exceptions also give false,
                // a caller cannot tell a rejected save from a failed call.
                apiService.saveRecallSetting(jwt, request).isSuccess()
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "saveRecallSetting() throw exception:::$e")
                }
                false
            }
        }
    }

    suspend fun followStatus(): FollowStatusData? {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                // Null here means either that the call failed or that the response had no data.
                apiService.followStatus(jwt, FollowStatusRequest()).data
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "followStatus() throw exception:::$e")
                }
                null
            }
        }
    }

    /**
     * 查询本地笔记数量
     */
    suspend fun queryNotesCount(): Int? {
        // Counts the rows returned by the provider's "allnotes" path, projecting only guid. The
        // result is null if the query threw or the provider returned no cursor.
        return withContext(Dispatchers.IO) {
            // Declared outside the try so the finally block can close it on both the success and
            // failure paths.
            var cursor: Cursor? = null
            try {
                cursor = AccountUtils.accountManager().currentAccount().provider().query(
                    Uri.withAppendedPath(ProviderContract.BASE_URI, "allnotes"),
                    arrayOf("guid"),
                    null,
                    null,
                    null
                )
                cursor?.count
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "queryNotesCount() throw exception:::$e")
                }
                null
            } finally {
                cursor?.close()
            }
        }
    }

    suspend fun reportLatestReadNote(latestGuid: String): Status? {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                val rsp = apiService.reportLatestReadNote(jwt, ReportLatestReadNoteRequest(latestGuid = latestGuid))
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "reportLatestReadNote:$rsp")
                }
                // Only the status is returned. Null means the call failed or the response carried
                // no status.
                rsp.status
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "reportLatestReadNote error: $e")
                }
                null
            }
        }
    }

    suspend fun syncReadingProgress(readingProgress: List<ReadingProgress>): Status? {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                // The list is sent as given, so an empty list still produces a request.
                val rsp = apiService.syncReadingProgress(jwt, SyncReadingProgressRequest(readingProgresses = readingProgress))
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "syncReadingProgress:$rsp")
                }
                rsp.status
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "syncReadingProgress error: $e")
                }
                null
            }
        }
    }

    suspend fun getReadingProgress(guid: List<String>): GetReadingProgressRsp? {
        return withContext(Dispatchers.IO) {
            try {
                val jwt = AccountUtils.accountManager().currentAccount().info().authToken().orEmpty()
                val rsp = apiService.getReadingProgress(jwt, GetReadingProgressRequest(guid = guid))
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "getReadingProgress:$rsp")
                }
                // Unlike the other methods, this one returns the whole response rather than its
                // data field, leaving callers to inspect both status and payload.
                rsp
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "getReadingProgress error: $e")
                }
                null
            }
        }
    }

}
