/*
 * Each constant names a place a graph link was opened from and carries the tag string that
 * getLinkFromType returns.
 */
package com.evernote.ui.dialog

enum class GraphLinkSource(private val linkFromType: String) {
    NOTE_CLICK_LINK("noteCLickLink"),

    GRAPH_CICKL_NODE("graphClickNode"),

    NOTE_LINKED_GRAPH_CICKL_NODE("noteLinkedGraphClickNode"),

    GRAPH_CLICK_DOTTED_LINE("graphClickDottedLine");


    fun getLinkFromType(): String {
        return linkFromType
    }
}
