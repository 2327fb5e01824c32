/*
 * Shows the book list and removes the empty-result layout; each step is skipped if binding is
 * null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

// 协程方法类 hideEmptyView
internal class HideEmptyViewCoroutine(private val fragment: EMBookSearchFragment) {
    fun execute() {
        // 显示 bookList，隐藏空视图
        fragment.binding?.bookList?.visibility = View.VISIBLE
        fragment.binding?.searchResultEmptyLayout?.visibility = View.GONE
    }
}
