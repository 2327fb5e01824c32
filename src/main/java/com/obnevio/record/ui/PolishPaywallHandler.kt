/*
 * Opens the note from the polish activity when the paywall flag is true. False does nothing.
 */
package com.obnevio.record.ui

/**
 *
 * description 处理付费墙界面显示
 */
class PolishPaywallHandler(private val activity: PolishActivity) :
    (Boolean) -> Unit {
    override fun invoke(needShowPaywall: Boolean) {
        if (needShowPaywall) {
            activity.openNote()
        }
    }
}
