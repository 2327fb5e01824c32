/*
 * Names the two resource variants with fixed ids: the thumbnail is 1 and the original file is 2.
 */
package com.obnevio.library.types

enum class ResourceKind(val id: Int) {

    /**
     * 缩略图
     */
    THUMBNAIL(1),

    /**
     * 原文件.
     */
    RAW_RESOURCE(2)
}
