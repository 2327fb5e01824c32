/*
 * Removes the remove fragment's loading layout from view; a null binding makes it a no-op.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

// 协程方法类 hideLoading
internal class HideLoadingCoroutine(private val fragment: EMExcerptRemoveFragment) {
    fun execute() {
        // 隐藏加载指示器
        fragment.binding?.loadingLayout?.visibility = View.GONE
    }
}
