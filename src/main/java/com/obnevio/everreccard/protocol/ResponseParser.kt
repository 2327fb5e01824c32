/*
 * Turns one JSON packet from the card into a typed response object chosen by the integer "cmd"
 * field. "state" is read for every kind, and the "data" payload fills the fields of the chosen
 * type. Every field has a fallback, so a packet with missing keys, nulls or numbers sent as
 * strings still yields an object with defaults. The two private getters handle that numeric
 * leniency, and the file-list branch walks the data array itself. Only text that fails to parse,
 * or any other throw, gives null; an unrecognized cmd becomes an UnknownResponse.
 */
package com.obnevio.everreccard.protocol

import org.json.JSONArray
import org.json.JSONObject

/*
 * 响应解析器
 *
 * JSON 数据包的解析：
 * {
 *    "cmd": 值,
 *    "state": 值,
 *    "data": { 具体数据内容, ..., }
 * }
 */

/**
 * 解析响应 JSON 字符串
 * @param jsonString JSON 格式的响应字符串
 * @return 解析后的响应对象，解析失败返回 null
 */
fun parseResponse(jsonString: String): EverRecCardResponse? {
    // Any Throwable from parsing or from building the response is caught, so callers get null for
    // bad input instead of an exception, for example for a truncated packet that the JSONObject
    // constructor rejects.
    return try {
        val jsonObject = JSONObject(jsonString)

        // A missing or non-numeric cmd gives -1, which no branch matches, so such packets fall
        // through to UnknownResponse; state also defaults to -1.
        val cmd = getIntOrDefault(jsonObject, "cmd", -1)
        val state = getIntOrDefault(jsonObject, "state", -1)
        // data 可能是对象，也可能是数组（如文件列表），需要兼容
        val dataAny: Any? = jsonObject.optJSONObject("data") ?: jsonObject.optJSONArray("data")

        // When data is an array or absent, the as? cast in each object branch yields null and
        // every field takes its default; only cmd 4 reads the array.
        when (cmd) {
            1 -> {
                val data = (dataAny as? JSONObject)
                SearchResponse(
                    state = state,
                    name = data?.optString("name", "") ?: "",
                    address = data?.optString("address", "") ?: "",
                    productType = data?.optString("productType", "") ?: ""
                )
            }

            2 -> {
                val data = (dataAny as? JSONObject)
                ConnectResponse(
                    state = state,
                    connectState = data?.optString("connect_state", "false") ?: "false",
                    name = data?.optString("name", "") ?: "",
                    address = data?.optString("address", "") ?: ""
                )
            }

            3 -> {
                val data = (dataAny as? JSONObject)
                // record_state goes through the lenient getter, so the string "2" yields 2; a
                // fileName that is empty or only whitespace becomes null instead of an empty name.
                RecordResponse(
                    state = state,
                    recordState = if (data != null) getIntOrDefault(data, "record_state", 0) else 0,
                    fileName = data?.optString("fileName", null)?.takeIf { it.isNotBlank() }
                )
            }

            // The file list reads the top-level finish flag and the data array from the whole
            // packet, not from dataAny.
            4 -> parseFileListResponse(state, jsonObject)

            5 -> {
                val data = (dataAny as? JSONObject)
                FileTransferResponse(
                    state = state,
                    recordFileState = data?.optInt("record_file_state", 0) ?: 0,
                    path = data?.optString("path", "") ?: "",
                    progress = data?.optLong("progress", 0L) ?: 0L
                )
            }

            6 -> {
                val data = (dataAny as? JSONObject)
                BatteryResponse(
                    state = state,
                    cbc = if (data != null) getIntOrDefault(data, "cbc", 0) else 0
                )
            }

            7 -> {
                val data = (dataAny as? JSONObject)
                SNResponse(
                    state = state,
                    sn = data?.optString("sn", "") ?: ""
                )
            }

            // cmd 17 sits out of numeric order, but when matches by value, so its position has no
            // effect.
            17 -> {
                val data = (dataAny as? JSONObject)
                VersionResponse(
                    state = state,
                    version = data?.optString("version", "") ?: ""
                )
            }

            8 -> {
                val data = (dataAny as? JSONObject)
                ButtonEventResponse(
                    state = state,
                    event = data?.optInt("event", 0) ?: 0
                )
            }

            9 -> {
                val data = (dataAny as? JSONObject)
                DeviceRecordStateResponse(
                    state = state,
                    recordState = data?.optInt("recordState", 0) ?: 0
                )
            }

            10 -> {
                val data = (dataAny as? JSONObject)
                RecordTimeResponse(
                    state = state,
                    recordTime = if (data != null) getLongOrDefault(data, "recordTime", 0L) else 0L,
                    fileLength = if (data != null) getLongOrDefault(data, "fileLength", 0L) else 0L
                )
            }

            11 -> {
                val data = (dataAny as? JSONObject)
                RecordNameResponse(
                    state = state,
                    recordName = data?.optString("recordName", "") ?: ""
                )
            }

            12 -> {
                val data = (dataAny as? JSONObject)
                WifiStateResponse(
                    state = state,
                    wifiState = data?.optInt("wifi_state", 0) ?: 0,
                    wifiName = data?.optString("wifiName", "") ?: ""
                )
            }

            13 -> {
                val data = (dataAny as? JSONObject)
                CapacityResponse(
                    state = state,
                    residueSpace = if (data != null) getLongOrDefault(data, "residueSpace", 0L) else 0L,
                    totalSpace = if (data != null) getLongOrDefault(data, "totalSpace", 0L) else 0L
                )
            }

            // The delete result falls back to -1, not 0 as the other numeric fields do, so an
            // absent result stays distinct from an explicit 0.
            14 -> {
                val data = (dataAny as? JSONObject)
                DeleteFileResponse(
                    state = state,
                    deleteState = if (data != null) getIntOrDefault(data, "delete_state", -1) else -1
                )
            }

            else -> {
                // The raw text is kept so callers can still inspect packets whose cmd has no
                // dedicated type.
                UnknownResponse(
                    cmd = cmd,
                    state = state,
                    rawJson = jsonString
                )
            }
        }
    } catch (_: Throwable) {
        null
    }
}

/**
 * 解析文件列表响应
 */
private fun parseFileListResponse(state: Int, jsonObject: JSONObject): FileListResponse {
    // finish sits beside data at the top level, not inside it, and defaults to 0 when absent.
    val finish = getIntOrDefault(jsonObject, "finish", 0)
    val dataArray = jsonObject.optJSONArray("data") ?: JSONArray()

    val files = mutableListOf<AudioFileInfo>()
    for (i in 0 until dataArray.length()) {
        // optJSONObject gives null for entries that are not objects, so nulls, numbers or strings
        // in the array are skipped and the list can be shorter than the array.
        val fileObj = dataArray.optJSONObject(i)
        if (fileObj != null) {
            val fileInfo = AudioFileInfo(
                size = getLongOrDefault(fileObj, "size", 0L),
                time = getLongOrDefault(fileObj, "time", 0L),
                name = fileObj.optString("name", "")
            )
            files.add(fileInfo)
        }
    }

    return FileListResponse(
        state = state,
        finish = finish,
        files = files
    )
}

/**
 * 安全地获取整数值
 */
private fun getIntOrDefault(json: JSONObject, key: String, defaultValue: Int): Int {
    return try {
        // Checking has together with isNull rejects both absent keys and explicit JSON null.
        if (json.has(key) && !json.isNull(key)) {
            // Numbers are truncated, so 3.9 becomes 3. Strings must be whole integers, so "42"
            // gives 42, while "4.2", booleans and nested values give the default.
            when (val value = json.get(key)) {
                is Int -> value
                is Number -> value.toInt()
                is String -> value.toIntOrNull() ?: defaultValue
                else -> defaultValue
            }
        } else {
            defaultValue
        }
    } catch (e: Exception) {
        defaultValue
    }
}

/**
 * 安全地获取长整数值
 */
private fun getLongOrDefault(json: JSONObject, key: String, defaultValue: Long): Long {
    return try {
        if (json.has(key) && !json.isNull(key)) {
            // Same rules as the Int getter, but widened to Long: 1500.7 becomes 1500, "1024"
            // becomes 1024, and a non-numeric string gives the default.
            when (val value = json.get(key)) {
                is Long -> value
                is Number -> value.toLong()
                is String -> value.toLongOrNull() ?: defaultValue
                else -> defaultValue
            }
        } else {
            defaultValue
        }
    } catch (e: Exception) {
        defaultValue
    }
}
