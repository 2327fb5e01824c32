/*
 * Hides the loading overlay so it takes no layout space; does nothing without a binding.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

/**
 * 隐藏页面加载等待状态
 */
private fun EMExcerptEditFragment.hidePageLoading() {
    binding?.layoutLoading?.visibility = View.GONE
}
