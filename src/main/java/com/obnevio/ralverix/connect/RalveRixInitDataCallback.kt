/*
 * Parses the initial user data reply and registers each active notebook in it as a bound notebook,
 * using its cover and GUID. Malformed JSON, a missing or empty notebookInfos array, or a parse
 * error means nothing is registered. Request failures are ignored.
 */
package com.obnevio.ralverix.connect

import com.alibaba.fastjson.JSON
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.util.NotebookBindingManager
import org.json.JSONException
import org.json.JSONObject

class RalveRixInitDataCallback : app.net.callback.ResponseHandler() {
    override fun onSuccess(
            statusCode: Int,
            response: String
    ) {
        if (logging3.Timber.isLoggable(4, null)) logging3.Timber.log(4, null, null, "RALVERIX:::ralverix, init data get:$response")
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // optJSONArray returns null instead of throwing when a key is missing or is not an array,
        // and the null checks below rely on that.
        val pennameLists = jsonObject.optJSONArray("penInfos")
        val bookIds = jsonObject.optJSONArray("notebookInfos")
        try {
            if (bookIds != null && bookIds.length() > 0) {
                // The same array is read again as text so fastjson can map it to beans; for
                // example, three entries with two active add two bindings.
                val noteBookBeans: List<RalveRixNoteBookBean>? = JSON.parseArray(
                        jsonObject.getString("notebookInfos"), RalveRixNoteBookBean::class.java
                )
                if (noteBookBeans == null || noteBookBeans.isEmpty()) {
                    // do nothing
                } else {
                    NotebookBindingManager.apply {
                        noteBookBeans.filter {
                            it.isActive
                        }.takeIf {
                            it.isNotEmpty()
                        }?.forEach {
                            addBindNoteBook(it.cover, it.notebookGuid)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        if (pennameLists == null || pennameLists.length() <= 0) {
            if (bookIds == null || bookIds.length() <= 0) {
                // 彻底是新用户，啥都没有！
            } else {
                // 有书本，没有笔，
            }
        } else {
            //有笔，
        }
    }

    override fun onFailure(
            statusCode: Int,
            error: String
    ) {
    }
}
