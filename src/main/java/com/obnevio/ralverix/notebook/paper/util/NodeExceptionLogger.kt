/*
 * Formats and logs, at WARN level, diagnostics for broken page chains in a notebook.
 * reportNodeError is the entry point: when no node details are passed, it queries the relevant
 * pages itself. buildNodeMessage then labels the report by type, and logError writes it.
 */
package com.obnevio.ralverix.notebook.paper.util

import android.util.Log
import androidx.annotation.IntRange
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.NotebookPageDao
import logging3.Timber

// type: 1 = head node, 2 = tail node, 3 = node link conflict
private fun buildNodeMessage(type: Int, notebookGuid: String, nodeInfo: String): String {
    // Any type other than 1 to 3 gets the unknown label. trimIndent drops the shared indentation
    // and the blank first and last lines.
    return """
            notebook:::$notebookGuid
            ${when (type) {
        1 -> "【 HEAD_NODE_EXCEPTION 】head node info"
        2 -> "【 TAIL_NODE_EXCEPTION 】tail node info"
        3 -> "【 NODE_LINK_CONFLICT_EXCEPTION 】node info"
        else -> "【 UNKNOWN_NODE_EXCEPTION 】node info"
    }}
            $nodeInfo
    """.trimIndent()
}

fun reportNodeError(
    notebookGuid: String,
    nodeInfo: String,
    @IntRange(from = 1L, to = 3L)
    type: Int
) {
    if (nodeInfo.isEmpty()) {//如果没有传特定的 node 信息,就查询异常的笔记本
        // @IntRange is only a lint hint, so other values reach the else branch and log all live
        // pages, as type 3 does. Query results are joined into one comma-separated line.
        when (type) {
            1 -> NotebookPageDao.queryFirstPageGuids(notebookGuid).joinToString()
            2 -> NotebookPageDao.queryLastPageGuids(notebookGuid).joinToString()
            3 -> RalveRixNotebookDatabase.queryPageList(notebookGuid, "AND is_delete = 0").joinToString()
            else -> RalveRixNotebookDatabase.queryPageList(notebookGuid, "AND is_delete = 0").joinToString()
        }.let {
            buildNodeMessage(type, notebookGuid, it)
        }.let {
            logError(it)
        }
    } else {
        buildNodeMessage(type, notebookGuid, nodeInfo).let {
            logError(it)
        }
    }
}


private fun logError(msg: String) {
    if (Timber.isLoggable(Log.WARN, null)) {
        Timber.logWithoutTag(
            Log.WARN,
            null,
            null,
            "RALVERIX::: EverBoardNodeException:$msg"
        )
    }
}
