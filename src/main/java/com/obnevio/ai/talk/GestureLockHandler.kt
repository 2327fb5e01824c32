/*
 * Maps a Boolean to a drawer lock mode: true holds the drawer closed against swipes, and false
 * unlocks it.
 */
package com.obnevio.ai.talk

import androidx.drawerlayout.widget.DrawerLayout

/**
 * 手势锁处理器：根据传入状态控制抽屉手势
 */
internal class GestureLockHandler(private val activity: TalkAIActivity) : (Boolean) -> Unit {
    override fun invoke(locked: Boolean) {
        activity.getBinding()?.drawerLayout?.setDrawerLockMode(if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

}
