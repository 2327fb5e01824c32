/*
 * Makes the loading overlay visible; does nothing without a binding.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

/**
 * 显示页面加载等待状态
 */
private fun EMExcerptEditFragment.showPageLoading() {
    binding?.layoutLoading?.visibility = View.VISIBLE
}
