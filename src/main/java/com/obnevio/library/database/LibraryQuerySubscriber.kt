/*
 * Runs one of two background queries as an RxJava source, chosen by which constructor built the
 * instance. The first constructor stores a caller-owned list, which subscribe casts back, extends
 * with title matches from the library_data table, and emits even if the query fails. The second
 * stores a whole graph, which subscribe narrows to the nodes of one notebook id and the edges
 * between them before emitting it with its JSON. Each branch emits one value and then completes.
 */
package com.obnevio.library.database

import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.evernote.util.LikeEscaper
import com.google.gson.Gson
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.utils.DarkModeUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLog
import java.util.Locale

class LibraryQuerySubscriber : ObservableOnSubscribe<Any> {

    private val mode: Int
    /**
     * Holds the name keyword in search mode and the notebook id in graph mode.
     */
    private val queryText: String
    /**
     * Holds the caller's list in search mode or the graph bean in graph mode; subscribe casts it
     * according to mode, so the two must stay paired.
     */
    private val payload: Any?


    constructor(queryText: String, materialList: ArrayList<MaterialInfoBean>) {
        mode = MODE_SEARCH_LIBRARY
        this.queryText = queryText
        this.payload = materialList
    }

    constructor(entireGraphData: GraphCommandBean?, queryText: String) {
        mode = MODE_QUERY_GRAPH_DATA
        this.payload = entireGraphData
        this.queryText = queryText
    }

    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (mode) {
            MODE_SEARCH_LIBRARY -> {
                val filterLibraryName = queryText
                val materialList = payload as ArrayList<MaterialInfoBean>

                try {
                    // The ESCAPE character must match the one LikeEscaper.escape inserts, so
                    // the characters it escapes match literally. A keyword "ab" becomes the
                    // pattern "%ab%". Only active rows are matched.
                    val cursor = AccountUtils.accountManager().account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT guid FROM library_data WHERE active = 1 AND name LIKE ? ESCAPE '\\'",
                        arrayOf("%" + LikeEscaper.escape(filterLibraryName) + "%")
                    )
                    // Hits are gathered in a separate list first, so if the query throws partway
                    // the caller's list is left unchanged.
                    val searchResult = ArrayList<MaterialInfoBean>()
                    cursor.use {
                        val guidColumnIndex = it.getColumnIndexOrThrow("guid")
                        while (it.moveToNext()) {
                            val guid = it.getString(guidColumnIndex)
                            if (!TextUtils.isEmpty(guid)) {
                                // Each hit is tagged only with MatchType.TITLE, because the name
                                // column is the only one searched.
                                searchResult.add(MaterialInfoBean(guid, 0.0f, mutableListOf(MatchType.TITLE.value)))
                            }
                        }
                    }
                    // The caller's own list is changed in place, so it sees the additions even
                    // outside the emitted value.
                    materialList.addAll(searchResult)
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "searchLibraryByKeyword:: materialList.size = ${materialList.size}")
                    }
                } catch (e: Exception) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "searchLibraryByKeyword:: catch exception = $e")
                    }
                } finally {
                    // Runs whether or not the query failed, so subscribers always receive the
                    // list, unchanged after an error, followed by completion.
                    emitter.onNext(materialList)
                    emitter.onComplete()
                }
            }

            MODE_QUERY_GRAPH_DATA -> {
                val wholeGraphData = payload as GraphCommandBean?
                val nowNoteBookId = queryText
                if (wholeGraphData != null) {
                    val curNote = GraphCommandBean().apply {
                        graphConfig = GraphConfig(
                            false,
                            Locale.getDefault().toString(),
                            DarkModeUtils.isDarkMode()
                        )
                    }
                    // Keeps only nodes whose notebook id equals queryText; a null node list stays
                    // null, which leaves the edge list empty.
                    curNote.nodes = wholeGraphData.nodes
                        ?.filterTo(ArrayList()) { node ->
                            node.noteBookeId == nowNoteBookId
                        }

                    val curNoteIds = curNote.nodes?.map { node ->
                        node.nodeGuid
                    }

                    val edgesTemp = ArrayList<GraphCommandEdge>()
                    // An edge is kept only if both its ends are kept nodes. Example: nodes A and B
                    // in this notebook, C in another, edges A-B and A-C: only A-B survives.
                    if (!curNoteIds.isNullOrEmpty()) {
                        wholeGraphData.edges?.forEach { edge ->
                            if (curNoteIds.contains(edge.sourceNodeGuid) && curNoteIds.contains(edge.destinationNodeGuid)) {
                                edgesTemp.add(edge)
                            }
                        }
                    }
                    curNote.edges = edgesTemp

                    emitter.onNext(GraphCommandFullData(Gson().toJson(curNote), curNote, false))
                } else {
                    // A null graph still yields one emission, an empty bean and its JSON.
                    val emptyData = GraphCommandBean()
                    emitter.onNext(GraphCommandFullData(Gson().toJson(emptyData), emptyData, false))
                }
                emitter.onComplete()
            }
        }
    }

    companion object {

        private const val MODE_SEARCH_LIBRARY = 0

        private const val MODE_QUERY_GRAPH_DATA = 1
    }
}
