package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

/**
 * 设置视图根据空状态显隐
 */
private fun EMExcerptSyncFragment.showViewEmpty() {
    // The empty layout and content are never both shown; content takes no space.
    binding?.layoutEmpty?.visibility = View.VISIBLE
    binding?.layoutContent?.visibility = View.GONE
}
