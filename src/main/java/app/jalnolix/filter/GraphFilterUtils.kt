/*
 * Works on a graph bean of nodes and edges. findNeighborNodes collects the nodes linked to one
 * guid by edges in either direction and flags whether each link is a system recommendation.
 * filterByTitle builds a new bean with only the nodes of a given title and the edges between them.
 * Both screen nodes through isSameNotebook.
 */
package app.jalnolix.filter

import android.text.TextUtils
import app.model.ItemSource
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.utils.DarkModeUtils
import java.util.Locale

/**
 * 查找相邻节点
 *
 * 查找某节点指向的节点或指向该节点的节点。
 *
 * @param bean 全量数据
 * @param guid 查找节点
 * @param notebookId 查找当前节点指向的节点限定在这个笔记本中
 * @return (节点, isFromRecommend) - isFromRecommend 是关联是否来自系统推荐
 */
fun findNeighborNodes(
    bean: GraphCommandBean,
    guid: String,
    notebookId: String
): HashMap<GraphCommandNode, Boolean> {

    // Keyed by node. Recommended ids are checked after plain ones, so a node reached both ways
    // ends up true.
    val needDealList: HashMap<GraphCommandNode, Boolean> = HashMap()

    // Ids from non-recommended edges; ids may repeat, and a self-loop on guid adds guid itself.
    val pointIds = mutableListOf<String?>()
    val isRecommend = mutableListOf<String?>()

    // 遍历所有边，找到和 guid 有关的边
    bean.edges?.takeIf { it.isNotEmpty() }?.let {
        it.forEach { edge ->
            if (edge.edgeType == ItemSource.SYSTEM_RECOMMEND.type) {
                // 系统推荐的边
                if (edge.sourceNodeGuid == guid) {
                    // guid 指向某节点
                    isRecommend.add(edge.destinationNodeGuid)
                }

                if (edge.destinationNodeGuid == guid) {
                    // 某节点指向 guid
                    isRecommend.add(edge.sourceNodeGuid)
                }
            } else {
                // 非系统推荐的边
                if (edge.sourceNodeGuid == guid) {
                    // guid 指向某节点
                    pointIds.add(edge.destinationNodeGuid)
                }

                if (edge.destinationNodeGuid == guid) {
                    // 某节点指向 guid
                    pointIds.add(edge.sourceNodeGuid)
                }
            }
        }
        // The node scan sits inside the edges block, so null or empty edges always give an empty
        // map.
        bean.nodes?.let {
            it.forEach { nodes ->
                pointIds.forEach {
                    if (it == nodes.nodeGuid && isSameNotebook(nodes.noteBookeId, notebookId)) {
                        needDealList[nodes] = false
                        return@forEach
                    }
                }
                isRecommend.forEach {
                    if (it == nodes.nodeGuid && isSameNotebook(nodes.noteBookeId, notebookId)) {
                        needDealList[nodes] = true
                        return@forEach
                    }
                }
            }
        }
    }

    return needDealList
}


// 按照 Title 过滤
fun filterByTitle(
    title: String,
    bean: GraphCommandBean,
    notebookId: String
): GraphCommandBean {
    // In this initializer, bean still names the input parameter, so bean.nodes and bean.edges read
    // the input while bare nodes and edges set the new object.
    val bean = GraphCommandBean().apply {
        // The input config is not carried over; premium is off and locale and dark mode are
        // read now.
        graphConfig = GraphConfig(
            isPremium = false,
            lang = Locale.getDefault().toString(),
            isNightMode = DarkModeUtils.isDarkMode()
        )
        // Title match ignores case. Null input nodes leave nodes null and edges empty.
        nodes = bean.nodes?.filter {
            it.nodeTitle.equals(title, true) && isSameNotebook(
                it.noteBookeId,
                notebookId
            )
        }

        val ids = nodes?.map { it.nodeGuid }

        edges = mutableListOf<GraphCommandEdge>().apply {
            // No kept nodes means an empty edge list, not null.
            if (ids.isNullOrEmpty()) return@apply
            bean.edges?.forEach {
                // Keeps edges with both ends kept; e.g. kept ids {A, B}: A→B stays, A→C is
                // dropped.
                if (ids.contains(it.sourceNodeGuid) && ids.contains(it.destinationNodeGuid)) {
                    this.add(it)
                }
            }
        }

    }
    return bean
}

/**
 * Passes when either id is null or empty, or when both are equal.
 */
private fun isSameNotebook(noteBookId: String?, notebookId: String?) =
    (TextUtils.isEmpty(notebookId) || TextUtils.isEmpty(
        noteBookId
    ) || noteBookId == notebookId)
