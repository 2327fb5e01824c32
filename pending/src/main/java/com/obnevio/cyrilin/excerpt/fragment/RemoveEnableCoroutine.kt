package com.obnevio.cyrilin.excerpt.fragment

// 协程方法类 setEnable
internal class RemoveEnableCoroutine(private val fragment: EMExcerptRemoveFragment) {
    fun execute() {
        // 启用移除按钮并恢复不透明度
        fragment.getBinding()?.tvActionRemove?.isEnabled = true
        fragment.getBinding()?.tvActionRemove?.alpha = 1.0f
    }
}
