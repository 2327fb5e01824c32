/*
 * Builds a trimmed graph for display from a full one and emits it as one Rx item. Only the first
 * edgeCount edges are kept. Only the nodes that both ends of a kept edge resolve to are carried
 * over. The result is serialized with Gson and emitted as a new GraphCommandFullData, together
 * with the incoming firstRender flag.
 */
package com.obnevio.jalnolix.viewmodel

import com.google.gson.Gson
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GraphBeanSubscriber constructor(@JvmField val graphData: GraphCommandFullData, @JvmField val edgeCount: Int) : ObservableOnSubscribe<GraphCommandFullData> {

    override fun subscribe(emitter: ObservableEmitter<GraphCommandFullData>) {
        // Inside this block graphData is the bean held by the full data
        with(graphData) {
            val showGraphBean = GraphCommandBean()
            showGraphBean.currentNodeInternalUrl = graphData.currentNodeInternalUrl
            showGraphBean.currentNodeTitle = graphData.currentNodeTitle
            showGraphBean.currentNodeGuid = graphData.currentNodeGuid
            showGraphBean.graphConfig = graphData.graphConfig
            // edges must be non-null and edgeCount must lie within 0..edges.size, or this throws;
            // with 10 edges and edgeCount 4, edges 0 to 3 remain.
            showGraphBean.edges = graphData.edges!!.subList(0, edgeCount)
            val nodeSet = HashSet<GraphCommandNode>()
            if (graphData.nodes != null) {
                showGraphBean.edges!!.forEach { edge ->
                    val nodes = graphData.nodes!!
                    val first = nodes.find { it.nodeGuid == edge.sourceNodeGuid }
                    val end = nodes.find { it.nodeGuid == edge.destinationNodeGuid }
                    // An edge whose source or destination guid matches no node adds neither end,
                    // and the set drops a node reached through several edges.
                    if (first != null && end != null) {
                        nodeSet.add(first)
                        nodeSet.add(end)
                    }
                }
            }
            // The list order follows the HashSet, not the order of nodes in the input.
            showGraphBean.nodes = nodeSet.toList()
            val graphString = Gson().toJson(showGraphBean)
            // firstRender here resolves through the with receiver to the incoming data's flag.
            emitter.onNext(GraphCommandFullData(graphString, showGraphBean, firstRender))
            // Exactly one item is emitted, then the stream completes.
            emitter.onComplete()
        }
    }
}
