/*
 * Collects a pen session's notebook and page identity together with its dots, and turns that
 * identity into a string key.
 */
package com.obnevio.ralverix.util

import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import java.util.ArrayList

class PenDotSession{
    var page = 0
    var pageGuid: String? = null
    var useRawKey = false
    var dotData: ArrayList<RalveRixDotData> = ArrayList()
    val processBean = RalveRixProcessBean()
    var noteBookGuid = ""
    fun buildKey(): String {
        val key=
            if(useRawKey){
                // Raw mode leaves out the page number and timestamp, and a null pageGuid becomes
                // the text "null" in the key.
                noteBookGuid+'_'+pageGuid
            }else{
                buildString {
                    append(noteBookGuid).append('_')
                    // Example: notebook "n", page 3 and pageGuid null or "3" give
                    // "n_3_<timestamp>", while pageGuid "abc" gives "n_abc_<timestamp>".
                    if (pageGuid.isNullOrEmpty() || page.toString() == pageGuid) {
                        append(page)
                    } else {
                        append(pageGuid)
                    }
                    append('_')
                    append(RalveRixNotebookDatabase.queryPageLatestTimestamp(noteBookGuid, page, pageGuid))
                }
            }
        return key

    }
}
