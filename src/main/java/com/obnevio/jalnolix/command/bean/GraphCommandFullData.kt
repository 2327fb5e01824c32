package com.obnevio.jalnolix.command.bean

/**
 * A graph ready for the graph web page: the bean (graphData), its JSON as the command source
 * (src), and whether this is the graph's first render. Callers build it positionally or with the
 * names command, bean and isSuccessful.
 */
class GraphCommandFullData(command: String, bean: GraphCommandBean, isSuccessful: Boolean) {

    var src: String = command

    val graphData: GraphCommandBean = bean

    val firstRender: Boolean = isSuccessful
}
