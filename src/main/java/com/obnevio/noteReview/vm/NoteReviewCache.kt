/*
 * Keeps a per-user cache of review widget cards and the last shown guid in an MMKV store opened in
 * multi-process mode, so separate processes read the same data. Cards are written as a JSON array
 * and rebuilt into WidgetData on read, one key at a time. Instances are memoised per user id
 * through getInstance, and their synchronized methods serialise access within one instance.
 * fetchReviewData is independent of the store and builds a fresh card from the account's note
 * queries.
 */
package com.obnevio.noteReview.vm

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.evernote.android.collect.CollectUtil
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.util.AccountUtils
import com.evernote.util.MimeTypeResolver
import com.tencent.mmkv.MMKV
import com.obnevio.noteReview.model.WidgetData

import logging3.Timber as Logger

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance, which yields one per user
 * id.
 */
internal class NoteReviewCache private constructor(userId: Int) {

    /**
     * The store ID embeds the user id, so each user's cards and last guid live in a separate MMKV
     * file.
     */
    private val store = MMKV.mmkvWithID("note_review_cache_$userId", MMKV.MULTI_PROCESS_MODE)

    private val dataKey = "note_review_data"
    private val lastGuidKey = "note_review_last_guid"

    @Synchronized
    fun saveLastGuid(lastGuid: String) {
        store.encode(lastGuidKey, lastGuid)
    }

    @Synchronized
    fun saveCachedData(data: List<WidgetData>?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "cacheReviewData: $data")
        }
        // Each image entry is stored by its toString form; a null input list stays null and is
        // encoded as such.
        val jsonData = data?.map {
            NoteReviewCacheInfo(
                it.guid,
                it.title,
                it.strContent,
                it.imgContent.map { img -> img.toString() },
                it.hasAttach,
                it.date,
                it.isFinish
            )
        }
        val dataJson = JSON.toJSONString(jsonData)
        store.encode(dataKey, dataJson)
    }

    @Synchronized
    fun getCachedData(): List<WidgetData>? {
        val dataJson = store.decodeString(dataKey)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "getCachedData: $dataJson")
        }
        // A stored value of exactly "null", written for a null list, makes the read return null.
        // An empty or missing value does the same.
        return if (TextUtils.isEmpty(dataJson) || dataJson == "null") null else {
            val reviewList = mutableListOf<WidgetData>()
            // Text that is not a valid JSON array makes JSONArray throw, and nothing here catches
            // it.
            val jsonArray = JSONArray(dataJson)
            for (i in 0 until jsonArray.length()) {
                // Each element is taken as a string and reparsed as an object, so every element
                // must hold a JSON object.
                val item = jsonArray.getString(i)
                val jsonObject = JSONObject(item)
                // A missing imgContent key yields an empty image list rather than null.
                val imgArray = jsonObject.optJSONArray("imgContent")
                val imgContent = mutableListOf<String>()
                imgArray?.let {
                    for (j in 0 until it.length()) {
                        imgContent.add(it.getString(j))
                    }
                }
                // opt* reads give an empty string or false for absent keys; isFinish is read from
                // the key "finish", so the saved form must use that name.
                val data = WidgetData(
                    guid = jsonObject.optString("guid"),
                    title = jsonObject.optString("title"),
                    strContent = jsonObject.optString("strContent"),
                    imgContent = imgContent,
                    hasAttach = jsonObject.optBoolean("hasAttach"),
                    date = jsonObject.optString("date"),
                    isFinish = jsonObject.optBoolean("finish")
                )
                reviewList.add(data)
            }
            reviewList
        }
    }

    @Synchronized
    fun getLastGuid(): String {
        // Returns an empty string when no guid has been saved yet.
        return store.decodeString(lastGuidKey) ?: ""
    }

    companion object {

        /**
         * Entries are never removed, so each cache instance lives as long as the process.
         */
        private val cacheInstances = mutableMapOf<Int, NoteReviewCache>()

        @Synchronized
        fun getInstance(userId: Int): NoteReviewCache {
            // getOrPut inside the synchronized getInstance keeps two threads from creating
            // separate instances for one user id.
            return cacheInstances.getOrPut(userId) {
                NoteReviewCache(userId)
            }
        }


        /**
         * Reads the current account's note data on every call and never touches the cache store.
         */
        fun fetchReviewData(guid: String): WidgetData {
            val account = AccountUtils.accountManager().account
            val uiHelper = account.uiHelper
            val content = uiHelper.getSnippet(guid)
            val isLinked = uiHelper.isLinkedNote(guid)
            val title = uiHelper.getTitle(guid, isLinked)

            val dateStr = CollectUtil.formatDate(uiHelper.getLastUpdateTime(guid, isLinked))

            // This result is passed as isOnlyTitle on the card.
            val isTypeImage = TaskNoteUtil.isSpaceNote(guid)

            val resources = DraftResourceQueries.queryDraftResources(
                account, guid, isLinked, DraftResourceConverter(
                    isLinked, account
                )
            )
            val imgs = if (resources.isNotEmpty()) {
                // 直接取所有的图片?
                val toList = resources.filter { MimeTypeResolver.isImage(it.mMime) }
                toList.map { it.uri.toString() }.apply {
                    Log.d("IReviewWidget", "getReviewData: ${resources.first().uri.path}")
                    Log.d("IReviewWidget", "getReviewData: $guid : $content : $resources")
                }
            } else {
                emptyList()
            }
            // True only when the note has resources but none are images: two PDFs give true, while
            // an image plus a PDF gives false.
            val hasAttach = resources.isNotEmpty() && imgs.isEmpty()

            val widgetData =
                WidgetData(guid, title, content, imgs, hasAttach, dateStr, isOnlyTitle = isTypeImage)
            return widgetData
        }

    }

}
