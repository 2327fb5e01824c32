/*
 * Downloads a favorite's meta from the server and reconciles it with the locally stored copy.
 * requestMeta posts the favorite guid with the account's service URL and auth token, and
 * FavoriteMetaFetchCallback parses the reply. On a zero response code, updateMetaByResult reads
 * the local meta, overwrites the stored file with the server meta, drops pages the database
 * already flags as deleted, and hands both to mergeMetaData. The merged page list is written back
 * to the meta file, zipped, upserted into ralverix_favorite_pages and summarized in the favorite's
 * info row before successCallback receives it. Page guids passed as addPages are never marked
 * deleted just because the server lacks them.
 */
package com.obnevio.ralverix.request

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.Keep
import app.net.callback.ResponseHandler as Callback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteMetaBean
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.util.FavoriteFileStore
import interceptor.AppEventBusHolder
import kotlin.math.max
import app.library.ui.MimeUtils
import org.json.JSONObject

object RalveRixFavoriteGetMetaExecutor {
    @Keep
    data class FavoriteMetaDataBean(
        val meta: String
    ) : CommonResponseBean()

    /**
     * Carries the favorite guid and the addPages list from requestMeta through to
     * updateMetaByResult once the HTTP reply arrives.
     */
    class FavoriteMetaFetchCallback(
        private val favoriteGuid: String,
        private val addPages: List<String>,
        private val successCallback: (FavoriteMetaBean) -> Unit,
        private val failureCallback: () -> Unit
    ) : Callback() {
        override fun onFailure(code: Int, errorString: String?) {
            failureCallback()
        }

        override fun onSuccess(
            code: Int,
            response: String
        ) {
            var successDelivered = false
            try {
                // Any Throwable lands here, including malformed JSON and exceptions thrown inside
                // successCallback; failureCallback runs only if successCallback has not run yet.
                val dataBean = Gson().fromJson(response, FavoriteMetaDataBean::class.java)
                // Any nonzero code fails without touching the local meta file or the database.
                if (dataBean.commonResponse.code == 0) {
                    updateMetaByResult(favoriteGuid, dataBean.meta, addPages) {
                        successDelivered = true
                        successCallback(it)
                    }
                } else {
                    failureCallback()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                if (!successDelivered) {
                    failureCallback()
                }
            }
        }
    }

    /**
     * Passes an empty addPages, so every local page the server lacks is flagged deleted.
     */
    fun fetchMeta(
        favoriteGuid: String,
        successCallback: (FavoriteMetaBean) -> Unit,
        failureCallback: () -> Unit
    ) {
        requestMeta(favoriteGuid, arrayListOf(), successCallback, failureCallback)
    }

    /**
     * Used when the server refuses an upload because its meta is newer (12022): the server meta is
     * fetched and merged with the local one, keeping the given pages as added.
     */
    fun pullLatestMeta(
        favoriteGuid: String,
        pages: List<FavoriteMetaPageBean>,
        successCallback: () -> Unit,
        failureCallback: () -> Unit
    ) {
        // The merged meta is dropped here, and callers only learn that the pull finished.
        requestMeta(favoriteGuid, pages.map { it.guid }, { successCallback() }, failureCallback)
    }

    /**
     * Extension form of FavoriteFileStore.getPageGuid, so page maps can be compared by guid inside
     * this object.
     */
    fun HashMap<String, Any?>.getPageGuid(): String = FavoriteFileStore.getPageGuid(this)

    // Merges local and server page lists; local pages missing on the server and not newly added are marked deleted.
    private fun mergeMetaData(
        favoriteGuid: String,
        localMetaData: FavoriteMetaBean,
        addPages: List<String>,
        serverData: FavoriteMetaBean
    ): FavoriteMetaBean {
        val result = FavoriteMetaBean(favoriteGuid)
        // The later timestamp of the two wins, so local 100 and server 250 give 250.
        result.updateTime = max(localMetaData.updateTime, serverData.updateTime)
        result.sortOperationTime = max(localMetaData.sortOperationTime, serverData.sortOperationTime)
        val localPages = localMetaData.pages ?: ArrayList()
        val serverPages = serverData.pages ?: ArrayList()
        val deletedPages = ArrayList<HashMap<String, Any?>>()
        // Each page lookup scans the whole server list and addPages, so the cost grows with local
        // pages times server pages.
        localPages.forEach { page ->
            val isServerContains = serverPages.any {
                FavoriteFileStore.getPageGuid(it) == FavoriteFileStore.getPageGuid(page)
            }
            val isAddContains = addPages.any {
                it == FavoriteFileStore.getPageGuid(page)
            }
            if (!isServerContains) {
                if (!isAddContains) {
                    deletedPages.add(page)
                }
            }
        }
        if (deletedPages.isNotEmpty()) {
            MimeUtils.logFavorite("RalveRixFavoriteGetMetaExecutor updateMetaByResult serverDeletedPages:${deletedPages.joinToString()}")
        }
        deletedPages.forEach {
            val pageGuid = it.getPageGuid()
            // Each deleted page gets its own transaction. Only the is_delete flag changes, and the
            // row stays in the table.
            val writableDatabase = AccountUtils.defaultAccount().getDatabaseHelper().writableDatabase
            val values = ContentValues()
            values.put("is_delete", 1)
            writableDatabase.beginTransaction()
            writableDatabase.update(
                "ralverix_favorite_pages",
                values,
                "guid=? AND page_guid=? ",
                arrayOf(favoriteGuid, pageGuid)
            )
            MimeUtils.logFavorite("syncUpdatePageDeleted favoriteGuid:$favoriteGuid favoritePageGuid:$pageGuid")
            writableDatabase.setTransactionSuccessful()
            writableDatabase.endTransaction()
        }
        val newPages = ArrayList<HashMap<String, Any?>>()
        // Example with local pages A, B, C, server pages A, C, D and empty addPages: B is deleted.
        // When the local sort time is newer, the result is A, C (local order) followed by D.
        if (localMetaData.sortOperationTime > serverData.sortOperationTime) {
            MimeUtils.logFavorite("RalveRixFavoriteGetMetaExecutor localMeta>serverData ")
            if (deletedPages.isNotEmpty()) {
                // containsPage returns true when the page is absent, so this keeps the local pages
                // that were not deleted.
                localPages.forEach { page ->
                    if (containsPage(deletedPages, page)) {
                        newPages.add(mergePageParams(page, serverPages))
                    }
                }
            } else {
                localPages.forEach { page ->
                    newPages.add(mergePageParams(page, serverPages))
                }
            }
            val addPages = ArrayList<HashMap<String, Any?>>()
            // Appends server pages that are not already in newPages, after the local order.
            serverPages.forEach { page ->
                if (containsPage(newPages, page)) {
                    addPages.add(page)
                }
            }
            newPages.addAll(addPages)
            result.pages = newPages
        } else {
            // Server order wins here. Each server map is filled in place with keys that only the
            // local copy has, and the returned value is ignored. In the A, B, C versus A, C, D
            // example, the result is A, C, D.
            serverPages.forEach { page ->
                mergePageParams(page, localPages)
            }
            newPages.addAll(serverPages)
            localPages.forEach { page ->
                if (addPages.contains(page.getPageGuid()) && containsPage(serverPages, page)) {
                    newPages.add(page)
                }
            }
            result.pages = newPages
        }
        return result
    }

    // Copies keys missing in page from the single page with the same guid in otherPages.
    private fun mergePageParams(
        page: HashMap<String, Any?>,
        otherPages: ArrayList<HashMap<String, Any?>>
    ): HashMap<String, Any?> {
        // singleOrNull yields null for zero or several matches, so duplicate guids copy nothing.
        // Keys already in page keep their own values, and page itself is mutated.
        otherPages.singleOrNull {
            it.getPageGuid() == page.getPageGuid()
        }?.forEach {
            if (!page.containsKey(it.key)) {
                page[it.key] = it.value
            }
        }
        return page
    }

    // Returns true when no page in list has the same guid as page.
    private fun containsPage(
        list: List<HashMap<String, Any?>>,
        page: HashMap<String, Any?>
    ): Boolean {
        return !list.any {
            it.getPageGuid() == page.getPageGuid()
        }
    }

    /**
     * Uses an empty addPages, so merging also flags every local page absent on the server as
     * deleted in the database.
     */
    fun mergeFavoriteMeta(
        favoriteGuid: String,
        localMeta: FavoriteMetaBean,
        serverData: FavoriteMetaBean
    ) = mergeMetaData(
        favoriteGuid,
        localMeta,
        arrayListOf(),
        serverData
    )

    fun requestMeta(
        favoriteGuid: String,
        addPages: List<String>,
        successCallback: (FavoriteMetaBean) -> Unit,
        failureCallback: () -> Unit
    ) {
        // When the network is unreachable, failureCallback runs synchronously and no request
        // object is built.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            failureCallback()
            return
        }
        val callback = FavoriteMetaFetchCallback(
            favoriteGuid,
            addPages,
            successCallback,
            failureCallback
        )
        val isOffline = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
        if (isOffline) {
            failureCallback()
        } else {
            val param = JSONObject().apply {
                put("favoriteGuid", favoriteGuid)
            }
            val apiRequest = AppEventBusHolder.getInstance().newRequest()
            // If reading the account throws, host becomes empty and the URL is just the path.
            val host = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    AccountUtils.defaultAccount().info().getServiceUrl()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ""
                }
            } else {
                ""
            }
            val requestUrl = "${host}/third/pen/getFavoriteMetaData"
            apiRequest.url(requestUrl)
            // An account lookup that throws leaves the auth header as an empty string.
            val auth = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    AccountUtils.defaultAccount().info().getAuthToken()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ""
                }
            } else {
                ""
            }
            apiRequest.addHeader("auth", auth)
            apiRequest.body(param.toString())
            apiRequest.execute(callback)
        }
    }

    private fun updateMetaByResult(
        favoriteGuid: String,
        meta: String,
        addPages: List<String>,
        successCallback: (FavoriteMetaBean) -> Unit
    ) {
        // The local meta must be read before writeMetaZip overwrites the same stored file with the
        // server copy.
        val localMeta = FavoriteFileStore.readBookMeta(favoriteGuid)
        FavoriteFileStore.writeMetaZip(favoriteGuid, meta)
        // An empty meta gives an empty hash. Otherwise the hash is taken from the zip just
        // written.
        val serverMetaHash = if (meta.isEmpty()) "" else FavoriteFileStore.getBookZipHash(favoriteGuid)
        MimeUtils.logFavorite("RalveRixFavoriteGetMetaExecutor serverMetaHash:$serverMetaHash")
        val serverData = FavoriteFileStore.readBookMeta(favoriteGuid)
        val dbDeletedPages = FavoriteDatabase.getDeletedPageGuids(favoriteGuid)
        // Server pages the database already flags as deleted are dropped before merging, so a
        // local deletion is not restored by the merge or by the upsert below, which writes
        // is_delete 0.
        serverData.pages?.removeAll { dbDeletedPages.contains(it.getPageGuid()) }
        MimeUtils.logFavorite("RalveRixFavoriteGetMetaExecutor updateMetaByResult dbDeletedPages:${dbDeletedPages.joinToString()}")
        val mergedMeta = mergeMetaData(favoriteGuid, localMeta, addPages, serverData)
        FavoriteFileStore.writeBookMeta(favoriteGuid, mergedMeta)
        FavoriteFileStore.zipBookMeta(favoriteGuid).subscribe({ }, { it.printStackTrace() })
        // Page maps are converted to beans. Numeric fields pass through FavoriteFileStore.toInt,
        // and guid is cast to String directly.
        val pageBeans = mergedMeta.pages?.map { pageMetaParams ->
            FavoriteMetaPageBean(
                pageMetaParams["guid"] as String,
                FavoriteFileStore.toInt(pageMetaParams["cover"]),
                FavoriteFileStore.toInt(pageMetaParams["oriPageNumber"]),
                FavoriteFileStore.toInt(pageMetaParams["degreeRotation"])
            )
        } as ArrayList<FavoriteMetaPageBean>
        val writableDatabase = AccountUtils.defaultAccount().getDatabaseHelper().writableDatabase
        val values = ContentValues()
        pageBeans.forEach {
            // One ContentValues instance is reused, so it is cleared each time to avoid carrying
            // over keys.
            values.clear()
            values.put("guid", favoriteGuid)
            values.put("page_guid", it.guid)
            values.put("page_type", it.cover)
            values.put("page_oriPageNumber", it.oriPageNumber)
            values.put("is_delete", 0)
            values.put("rotation_type", it.degreeRotation)
            // CONFLICT_REPLACE overwrites any existing row that clashes on the table's
            // constraints, so every merged page ends up stored with is_delete 0.
            writableDatabase.insertWithOnConflict(
                "ralverix_favorite_pages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        }
        // Name and cover come from the stored row, while the hash and both times come from the
        // merge and the downloaded meta.
        val oldInfo = FavoriteDatabase.queryFavorite(favoriteGuid)
        val info = FavoriteInfo()
        info.guid = mergedMeta.guid
        info.sortOperationTime = mergedMeta.sortOperationTime
        info.updateTime = mergedMeta.updateTime
        info.metaHash = serverMetaHash
        info.name = oldInfo.name
        info.cover = oldInfo.cover
        FavoriteDatabase.updateFavoriteInfo(info).subscribe()
        // successCallback is the last step, so an exception in any earlier write reaches the catch
        // in onSuccess before success is flagged and triggers failureCallback.
        successCallback(mergedMeta)
    }

}
