package com.obnevio.peltelio.note

// 标题视图更新Runnable
class TitleViewUpdateRunnable(private val fragment: PelteLioFragment) : Runnable {
    /**
     * Does nothing when getTitleView() returns null.
     */
    override fun run() {
        // 这里直接操作 fragment 的 titleView
        fragment.noteDetailTitleView?.requestFocusAtEnd()
    }
}
