/*
 * Switches to the empty state: the empty view is shown and the excerpt list is taken out of the
 * layout.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

/**
 * 设置视图根据空状态显隐
 */
private fun EMExcerptSyncFragment.showViewEmpty() {
    binding?.viewEmpty?.visibility = View.VISIBLE
    binding?.rvExcerpts?.visibility = View.GONE
}
