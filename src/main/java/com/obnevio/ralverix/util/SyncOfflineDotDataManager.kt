/*
 * Buffers the latest dot per page while home offline sync is enabled and a pen has been manually
 * connected. It writes these dots to a file as JSON grouped by notebook and reads such files back.
 * The in-memory cache is keyed by ((page, style), pageGuid). writeOfflineDotDataToFile sorts each
 * notebook's dots with RealDotTimeComparator, keeps at most five of them, writes the file and then
 * clears the cache.
 */
package com.obnevio.ralverix.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import logging3.Timber as b_2

object SyncOfflineDotDataManager {
    /**
     * The notebook is not part of the key, so dots with the same page, style and pageGuid from
     * different notebooks share one entry.
     */
    private var offlineDotCache = HashMap<Pair<Pair<Int, String>, String?>, RalveRixDotData>()
    fun addRalveRixDotData(ralveRixDotData: RalveRixDotData) {

        if (RalveRixOfflineController.isHomeOfflineEnabled && RalveRixOfflineController.hasManuallyConnectedRalveRix()) {
            if (b_2.isLoggable(3, null)) {
                b_2.log(3, null, null, "[EVER_PIN] - ##### SyncOfflineDotDataManager addRalveRixDotData ralveRixDotData = $ralveRixDotData")
            }
            val pageNumber = ralveRixDotData.page
            val style = ralveRixDotData.style
            val pageGuid = ralveRixDotData.pageGuid
            val key = Pair(Pair(pageNumber, style), pageGuid)
            // Only a strictly later realDotTime replaces an entry. Example: with a cached time of
            // 100, a new dot at 100 is ignored and one at 101 replaces it.
            if (offlineDotCache[key] == null || offlineDotCache[key]!!.realDotTime < ralveRixDotData.realDotTime) {
                offlineDotCache?.put(key, ralveRixDotData)
            }
        } else {
            // With sync off or no manually connected pen, the dot is dropped and only logged.
            if (b_2.isLoggable(3, null)) {
                b_2.log(3, null, null, "[EVER_PIN] - ##### SyncOfflineDotDataManager addRalveRixDotData 离线同步开关关闭")
            }
        }
    }

    fun clearCache() {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[EVER_PIN] - ##### SyncOfflineDotDataManager clearMapOfNoteBookGuidsWithPages")
        }
        offlineDotCache?.clear()
    }


    fun readOfflineDotDataFromFile(fileName: String): HashMap<String, ArrayList<RalveRixDotData>> {
        val mapString = OfflineFileStore.readOfflineDotFile(fileName)
        // An empty string from the store returns an empty map without calling Gson.
        if (mapString.isEmpty()) {
            return HashMap()
        }
        // The TypeToken keeps the generic element type so that Gson builds RalveRixDotData objects
        // for the list entries.
        val type: Type = object : TypeToken<HashMap<String?, ArrayList<RalveRixDotData?>>?>() {}.type
        val map = Gson().fromJson<Any>(mapString, type) as HashMap<String, ArrayList<RalveRixDotData>>
        map.forEach { entry ->
            entry.value.forEach { value ->
                if (b_2.isLoggable(3, null)) {
                    b_2.log(3, null, null, "[EVER_PIN] - SyncOfflineDotDataManager readOfflineDotDataFromFile map key = ${entry.key},,,,,," + "value = $value")
                }
            }
        }
        return map
    }

    /**
     *   1. 将缓存中的Map<Pair<Pair<Int,String>,String>,RalveRixDotData>去除,
     *   2. 按笔记本guid将EverPenDotData分组转成 Map<String, List<RalveRixDotData>>
     *   3. 每组内用 RealDotTimeComparator 排序后取前5个
     */
    fun writeOfflineDotDataToFile(fileName: String): Boolean {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[EVER_PIN] - ##### SyncOfflineDotDataManager writeOfflineDotDataToFile")
        }
        val jsonMap = HashMap<String?, List<RalveRixDotData>>()
        // Dots are grouped by their notebook field, and each group becomes one JSON entry.
        offlineDotCache.values.groupBy {
            it.notebook
        }.map {
            // map is used only for its side effect. Example: seven dots of one notebook keep the
            // first five in the comparator's order.
            jsonMap[it.key] = it.value.sortedWith(RealDotTimeComparator()).take(5)
        }
        jsonMap?.forEach { entry ->
            entry.value.forEach {
                if (b_2.isLoggable(3, null)) {
                    b_2.log(3, null, null, "[EVER_PIN] - SyncOfflineDotDataManager insertOfflineDotData jsonMap key = ${entry.key} .....value = $it")
                }
            }
        }
        //将jsonMap 序列化存到文件中
        val mapToString = Gson().toJson(jsonMap)
        println("mapToString=>$mapToString")
        if (mapToString.isEmpty())
            return false
        // The file goes under offlineDir, and clearing the cache afterwards makes later dots start
        // a new batch.
        OfflineFileStore.createOfflineFile(OfflineFileStore.offlineDir + "/" + fileName, mapToString)
        clearCache()
        return true
    }


}
