/*
 * Reads the note-link graph for one account from its local SQLite database and turns the rows into
 * edge, node, tag and count objects for graph commands. Edge queries map graph_edge rows directly,
 * while node queries join graph_node and notes to graph_edge so that only notes taking part in at
 * least one edge come back. Tags are loaded separately with getTags, and the resulting map is
 * passed into the node methods, which resolve each node's tag ids against it. No method throws:
 * any failure is logged and the rows gathered so far, or a count of zero, are returned.
 */
package com.obnevio.jalnolix.query

import android.annotation.SuppressLint
import android.database.Cursor
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.client.Account2
import com.evernote.util.StringUtils2
import com.obnevio.jalnolix.bean.GraphNode
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import query.Converter
import com.evernote.provider.ProviderQueries
import logging3.Timber as Logger

/**
 * Every column lookup uses getColumnIndex by name, so a column missing from the schema yields -1;
 * the failing read then lands in the method's catch block, and the list stops at the rows already
 * read.
 */
@SuppressLint("Range")
class GraphDataProvider(private val account: Account2) {

    /**
     * TAG prefixes every log line, and LIMIT_COUNT is bound as the final argument of each query
     * that ends in "limit ?".
     */
    companion object {
        const val TAG = "IGraphDataProvider_"
        const val LIMIT_COUNT = 100000
    }

    /**
     * Returns every stored edge except self-loops, where both ends name the same resource, capped
     * at LIMIT_COUNT rows.
     */
    fun getAllEdges(): MutableList<GraphCommandEdge> {
        val graphEdges = ArrayList<GraphCommandEdge>()
        // The isLoggable check comes first so the message string is only built when that level is
        // enabled.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get graph edges!")
        }
        val sql = "select * from graph_edge where from_node_resource_id<>to_node_resource_id limit ?"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            // use closes the cursor even when reading a row throws, so an exception escaping to
            // the catch block still releases it.
            account.database.readableDatabase.rawQuery(sql, arrayOf("$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val fromNoteGuid = cursor.getString(cursor.getColumnIndex("from_node_resource_id"))
                    val toNoteGuid = cursor.getString(cursor.getColumnIndex("to_node_resource_id"))
                    val edgeType = cursor.getInt(cursor.getColumnIndex("edge_Type"))
                    val edgeWeight = cursor.getFloat(cursor.getColumnIndex("weight"))
                    val edge = GraphCommandEdge(fromNoteGuid, toNoteGuid, edgeWeight, edgeType)
                    graphEdges.add(edge)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph edge error:$e")
            }
        }
        return graphEdges
    }

    /**
     * Same mapping as getAllEdges, but the type is bound as the first argument, so only edges
     * whose edge_Type equals it are returned.
     */
    fun getEdgesByType(type: Int): MutableList<GraphCommandEdge> {
        val graphEdges = ArrayList<GraphCommandEdge>()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get graph edges!")
        }
        val sql = "select * from graph_edge where from_node_resource_id<>to_node_resource_id and edge_Type=? limit ?"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase.rawQuery(sql, arrayOf("$type", "$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val fromNoteGuid = cursor.getString(cursor.getColumnIndex("from_node_resource_id"))
                    val toNoteGuid = cursor.getString(cursor.getColumnIndex("to_node_resource_id"))
                    val edgeType = cursor.getInt(cursor.getColumnIndex("edge_Type"))
                    val edgeWeight = cursor.getFloat(cursor.getColumnIndex("weight"))
                    val edge = GraphCommandEdge(fromNoteGuid, toNoteGuid, edgeWeight, edgeType)
                    graphEdges.add(edge)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph edge error:$e")
            }
        }
        return graphEdges
    }

    /**
     * Returns non-self-loop edges of the given type that touch noteId at either end, so a note's
     * outgoing and incoming edges arrive in one list.
     */
    fun getEdgesByNoteAndType(noteId: String?, type: Int): MutableList<GraphCommandEdge> {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get graph edges by noteId and edgeType!")
        }
        // The argument order must follow the placeholders in the SQL: noteId twice for the two
        // ends, then the type, then the limit.
        val args = arrayOf(noteId, noteId, type.toString(),"$LIMIT_COUNT")
        val graphEdges = ArrayList<GraphCommandEdge>()
        val sql = "select * from graph_edge where (from_node_resource_id=? or to_node_resource_id=?)" +
                " and edge_Type=?" +
                " and from_node_resource_id<>to_node_resource_id" +
                " limit ?"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase
                .rawQuery(sql, args)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val fromNoteGuid = cursor.getString(cursor.getColumnIndex("from_node_resource_id"))
                    val toNoteGuid = cursor.getString(cursor.getColumnIndex("to_node_resource_id"))
                    val edgeType = cursor.getInt(cursor.getColumnIndex("edge_Type"))
                    val edgeWeight = cursor.getFloat(cursor.getColumnIndex("weight"))
                    val edge = GraphCommandEdge(fromNoteGuid, toNoteGuid, edgeWeight, edgeType)
                    graphEdges.add(edge)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph edge error:$e")
            }
        }
        return graphEdges
    }

    /**
     * Builds one node from the current cursor row, which must carry note_guid, title,
     * notebook_guid and note_tag_ids, as produced by buildNodeQuery.
     */
    private fun buildNode(
        cursor: Cursor,
        tags: HashMap<String, GraphCommandTag>?
    ): GraphCommandNode {
        val nodeResourceId = cursor.getString(cursor.getColumnIndex("note_guid"))
        val nodeLabel = cursor.getString(cursor.getColumnIndex("title"))
        val nodeNotebookId = cursor.getString(cursor.getColumnIndex("notebook_guid"))
        // The node URL is derived from the account and the note guid rather than read from the
        // row.
        val nodeUrl = EvernoteLinks.buildNoteViewUriForAccount(account, nodeResourceId, null).toString()
        val nodeTagIds = cursor.getString(cursor.getColumnIndex("note_tag_ids"))
        val tagList = mutableListOf<GraphCommandTag>()
        // note_tag_ids is a comma-separated list, and ids absent from the map are dropped; for
        // example "t1,t2" with a map holding only t1 gives a one-tag list. A null or empty map or
        // id string gives an empty tag list.
        if (nodeTagIds != null && nodeTagIds.isNotEmpty() && !tags.isNullOrEmpty()) {
            val tagIds = nodeTagIds.split(",")
            for (tagId in tagIds){
                tags?.get(tagId)?.let { tagList.add(it) }
            }
        }
        return  GraphCommandNode(nodeResourceId, nodeLabel, nodeUrl, nodeNotebookId, tagList)
    }

    /**
     * appendWhere is inserted straight after the join condition with no separator, so it must
     * start with a space, as " where c.edge_Type=?" does; a null or empty value leaves the join
     * unfiltered.
     */
    private fun buildNodeQuery(appendWhere:String?): String {
        return  StringBuffer().apply {
            append("select distinct a.note_guid," +
                    "a.note_tag_ids," +
                    "b.title," +
                    "b.notebook_guid ")
            append("from graph_node as a ")
            append("inner join notes as b on a.note_guid=b.guid ")
            // The join with graph_edge on either end keeps only nodes that have an edge. A node
            // with several edges matches several rows, which distinct collapses to one.
            append("inner join graph_edge as c on a.note_guid=c.from_node_resource_id ")
            append("or a.note_guid=c.to_node_resource_id")
            if(!StringUtils2.isEmpty(appendWhere)){
                append(appendWhere)
            }
            append(" limit ?")
        }.toString()
    }

    /**
     * Returns nodes that sit on at least one edge of the given type. The arguments are the type,
     * for the appended where clause, and then the limit.
     */
    fun getNodesByEdgeType(type: Int, tags: HashMap<String, GraphCommandTag>?): MutableList<GraphCommandNode> {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get GraphNode List note!")
        }
        val graphNodes = ArrayList<GraphCommandNode>()
        val sql = buildNodeQuery(" where c.edge_Type=?")
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase
                .rawQuery(sql, arrayOf("$type", "$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val node = buildNode(cursor, tags)
                    graphNodes.add(node)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph node list error:$e")
            }
        }
        return graphNodes
    }

    /**
     * Returns every graph node that has at least one edge of any type, with tags resolved through
     * the given map.
     */
    fun getAllNodes(tags: HashMap<String, GraphCommandTag>?): MutableList<GraphCommandNode> {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get GraphNode List note!")
        }
        val graphNodes = ArrayList<GraphCommandNode>()
        val sql = buildNodeQuery(null)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase
                .rawQuery(sql, arrayOf("$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val node = buildNode(cursor, tags)
                    graphNodes.add(node)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph node list error:$e")
            }
        }
        return graphNodes
    }

    /**
     * Returns the notes at either end of type-0 edges that touch noteGuid. Because the join
     * matches either end, the queried note itself is also among the results. Nodes come back
     * without a notebook or tags.
     */
    fun getNodesLinkedToNote(noteGuid: String?): MutableList<GraphCommandNode> {
        val graphNodes = ArrayList<GraphCommandNode>()
        val sql = StringBuffer().apply {
            append("select distinct a.guid,a.title ")
            append("from notes as a ")
            append("inner join graph_edge as b ")
            append("on a.guid=b.from_node_resource_id ")
            append("or a.guid=b.to_node_resource_id ")
            append("where (b.from_node_resource_id=? ")
            append("or b.to_node_resource_id=?) ")
            append("and b.edge_Type=? ")
            append("limit ?")
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            // The edge type is fixed to "0" here rather than taken from a parameter.
            account.database.readableDatabase
                .rawQuery(sql.toString(), arrayOf(noteGuid,noteGuid,"0","$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val nodeId = cursor.getString(cursor.getColumnIndex("guid"))
                    val nodeName = cursor.getString(cursor.getColumnIndex("title"))
                    val nodeUrl = EvernoteLinks.buildNoteViewUriForAccount(account, nodeId, null).toString()
                    val node = GraphCommandNode(nodeId, nodeName, nodeUrl, null, emptyList())
                    graphNodes.add(node)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get graph node list error:$e")
            }
        }
        return graphNodes
    }


    /**
     * Loads the tag table into a map keyed by tag_id. A repeated id keeps the name from the last
     * row read, and the map is the lookup that the node methods use for note_tag_ids.
     */
    fun getTags():HashMap<String, GraphCommandTag> {
        val tagMap = hashMapOf<String, GraphCommandTag>()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get graph tags!")
        }
        val sql = "select * from node_tag limit ?"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase.rawQuery(sql, arrayOf("$LIMIT_COUNT"))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val tagId = cursor.getString(cursor.getColumnIndex("tag_id"))
                    val tagName = cursor.getString(cursor.getColumnIndex("tag_name"))
                    tagMap[tagId] = GraphCommandTag(tagId, tagName)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get tags error:$e")
            }
        }
        return tagMap
    }

    /**
     * Returns only incoming links, the sources of edges that point to guid, excluding a self-edge.
     * Unlike the other queries, this one has no edge-type filter and no row limit.
     */
    fun getLinkedNodes(guid: String?): MutableList<GraphNode> {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get Linked note!")
        }
        val nodes = ArrayList<GraphNode>()
        val sql = "select graph_edge.from_node_resource_id,notes.title" +
                " from graph_edge" +
                " left outer join notes" +
                " on graph_edge.from_node_resource_id=notes.guid" +
                " where to_node_resource_id=?" +
                " and graph_edge.from_node_resource_id<>?"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase
                .rawQuery(sql, arrayOf(guid, guid))?.use { cnt ->
                while (cnt.moveToNext()) {
                    val node = GraphNode()
                    node.noteGuid = cnt.getString(cnt.getColumnIndex("from_node_resource_id"))
                    node.noteTitle = cnt.getString(cnt.getColumnIndex("title"))
                    node.nodeInternalUrl = EvernoteLinks.buildNoteViewUriForAccount(account, node.noteGuid, null).toString()
                    nodes.add(node)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get linked node error:$e")
            }
        }
        return nodes
    }

    /**
     * Counts rows in graph_node directly, so unlike getAllNodes it also counts nodes that have no
     * edges.
     */
    fun getNodeCount(): Int {
        var nodeCount = 0
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get node count!")
        }
        val sql = "select count(*) from graph_node"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}sql:$sql")
        }
        try {
            account.database.readableDatabase
                .rawQuery(sql, null)?.use { cursor ->
                when {
                    // A count query returns one row, so the else branch only logs; nodeCount then
                    // stays 0.
                    cursor.moveToFirst() -> nodeCount = cursor.getInt(0)
                    else -> if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "${TAG}get node count move to first ")
                    }
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get node count error:$e")
            }
        }
        return nodeCount
    }


    /**
     * Returns 0 when no notebook matches or the query fails. The local variable holds notes
     * despite its name.
     */
    fun getNoteCount(): Int {
        var nodeCount = 0
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get note count!")
        }
        // Sums the note counts of all notebooks outside cooperation spaces
        val sql = "select note_count from notebooks " +
                " where is_cooperation_space = ?"
        val selectionArgs = arrayOf("0")
        try {
            account.database.readableDatabase
                .rawQuery(sql, selectionArgs)?.use { cursor ->
                while (cursor.moveToNext()){
                    nodeCount+= cursor.getInt(0)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get note count error:$e")
            }
        }
        return nodeCount
    }

    /**
     * Counts non-deleted notes in one notebook, falling back to 0 both when no row is produced and
     * when the query throws.
     */
    fun getNoteCountByNotebook(notebookId:String?) : Int {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}Get note count by id !")
        }
        try {
           return ProviderQueries.forTable("notes").columns("count(*)").where("deleted=? AND notebook_guid=?").args("0",notebookId).execute(account).first(Converter.INTEGER).orElse(0)
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "${TAG}get note count by id error:$e")
            }
        }
        return 0
    }


}
