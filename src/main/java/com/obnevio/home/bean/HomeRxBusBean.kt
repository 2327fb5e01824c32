/*
 * Mutable event payload: an optional intent, a type from the companion constants, and a notebook
 * GUID.
 */
package com.obnevio.home.bean

import android.content.Intent

class HomeRxBusBean {
    var intent: Intent? = null
    var type: Int = 0
    var notebookGuid: String = ""

    companion object {
        const val TYPE_NOTEBOOK_ITEM_CLICK = 0
        const val TYPE_GRAPH_NOTEBOOK_ITEM_CLICK = 1
    }
}
