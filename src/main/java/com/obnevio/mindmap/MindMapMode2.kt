package com.obnevio.mindmap

/**
 * value is the stored form: resolveMode reads 0 as MIND and any other value as OUTLINE.
 */
enum class MindMapMode2(val value: Int) {
    MIND(0),
    OUTLINE(1)
}
