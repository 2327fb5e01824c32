/*
 * Closes the end-side drawer, and does nothing while the binding or drawer is null.
 */
package com.obnevio.ai.talk

import androidx.core.view.GravityCompat

/**
 * 关闭抽屉动作：视图已绑定时关闭抽屉
 */
internal class CloseDrawerAction(private val activity: TalkAIActivity) : () -> Unit {
    override fun invoke() {
        activity.getBinding()?.drawerLayout?.closeDrawer(GravityCompat.END)
    }
}
