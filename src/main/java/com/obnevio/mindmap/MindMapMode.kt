/*
 * Pairs each mind map mode with its string value and its toolbar icon.
 */
package com.obnevio.mindmap

import com.obnevio.R

enum class MindMapMode(val value: String, val icon: Int) {
    OUTLINE("outline", R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap", R.drawable.ic_mindmap_tool_bar_tree);
}
