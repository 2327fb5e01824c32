package com.obnevio.library.types

/**
 * Tabs carry no id, so their declaration order fixes their ordinals.
 */
enum class LibraryTab {
    /**
     * 所有文件
     */
    TAB_ALL,

    /**
     * 图片
     */
    TAB_PICTURE,

    /**
     * 文件
     */
    TAB_FILES,

    /**
     * 音频
     */
    TAB_AUDIO,

    /**
     * 视频
     */
    TAB_VIDEO,

    /**
     * 其他
     */
    TAB_OTHER
}
