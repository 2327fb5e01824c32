/*
 * Turns the remove action back on, enabled and fully opaque; skipped when binding is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

// 协程方法类 setEnable
internal class RemoveEnableCoroutine(private val fragment: EMExcerptRemoveFragment) {
    fun execute() {
        // 启用移除按钮并恢复不透明度
        fragment.binding?.tvActionRemove?.isEnabled = true
        fragment.binding?.tvActionRemove?.alpha = 1.0f
    }
}
