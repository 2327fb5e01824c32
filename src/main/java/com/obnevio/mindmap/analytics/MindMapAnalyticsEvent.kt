/*
 * Mutable analytics event holding a category, a label, and a dimension-to-value map that addParam
 * creates on first use.
 */
package com.obnevio.mindmap.analytics

import analytics.AnalyticsDimension

class MindMapAnalyticsEvent {
    var params: HashMap<AnalyticsDimension, String>? = null
    var category: String = ""
    var label: String = ""

    fun addParam(param: Pair<AnalyticsDimension, String>) {
        if (params == null) {
            params = HashMap()
        }
        params?.put(param.first, param.second)
    }
}
