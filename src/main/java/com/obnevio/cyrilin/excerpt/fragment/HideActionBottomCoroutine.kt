/*
 * Hides the search fragment's create-item bottom bar; with a null binding nothing happens.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

// 协程方法类 hideActionBottom
internal class HideActionBottomCoroutine(private val fragment: EMBookSearchFragment) {
    fun execute() {
        // 隐藏底部操作栏
        fragment.binding?.bookItemCreateLayout?.root?.visibility = View.GONE
    }
}
